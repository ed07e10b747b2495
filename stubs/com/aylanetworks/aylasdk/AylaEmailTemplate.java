/*
 * Stand-in for the device cloud SDK's e-mail template (com.aylanetworks.aylasdk.AylaEmailTemplate):
 * plain data; the subject is written into the stand-in's messages log.
 */
package com.aylanetworks.aylasdk;

public class AylaEmailTemplate {
    String templateId, subject, bodyHtml;

    public AylaEmailTemplate() {
    }

    public void setEmailTemplateId(String id) {
        templateId = id;
    }

    public void setEmailSubject(String s) {
        subject = s;
    }

    public void setEmailBodyHtml(String html) {
        bodyHtml = html;
    }
}
