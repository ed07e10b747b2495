/*
 * Handles the page's group request. It reads groupId, propertyName and propertyValue, turns the
 * value into a string and asks LarkGroupManager to write it to the group's devices in one batch.
 * It then answers the JS callback with a true param from the result consumer or a false param from
 * the error consumer. The emitted result itself is ignored.
 */
package com.peltebex.larksdkcommon.h5;

import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeResponseOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import io.reactivex.functions.Consumer;

/**
 *  发送分组数据到h5
 */
class LarkGroupJsManager {

    public static void updateGroupAllDeviceSingleProperty(final LarkJavaScriptMode larkJavaScriptMode) {
        int groupId = larkJavaScriptMode.intValueFromParams("groupId");
        String propertyName = larkJavaScriptMode.stringValueFromParams("propertyName");
        Object propertyValue = larkJavaScriptMode.objectValueFromParams("propertyValue");
        String value = String.valueOf(propertyValue);
        // Numbers from the page may arrive as Double. Whole values are sent without a fraction, so
        // 1.0 becomes "1" rather than "1.0", while 1.5 stays "1.5". A null value becomes the text
        // "null" through String.valueOf.
        if (propertyValue instanceof Double) {
            if ((Double) propertyValue % 1 == 0) {
                value = String.valueOf(((Double) propertyValue).longValue());
            }
        }

        LarkGroupManager.batchDatapointsUpdateSimple(groupId, propertyName, value)

                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object s) throws Exception {
                                   LarkBridgeParam param = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                                   LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                               }
                           },
                        new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                                LarkJavaScriptNotificationManager.replyLarkJS(param.toJson());
                            }
                        }

                );
    }
}
