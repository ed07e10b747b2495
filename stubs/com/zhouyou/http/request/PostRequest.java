// Stand-in for RxEasyHttp (com.zhouyou.http): a POST with a body (see BaseBodyRequest).
package com.zhouyou.http.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    public PostRequest(String url) {
        super(url, "POST");
    }
}
