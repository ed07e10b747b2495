// Stand-in for RxEasyHttp (com.zhouyou.http): a DELETE, with a body only if one is set (see BaseBodyRequest).
package com.zhouyou.http.request;

import okhttp3.RequestBody;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {
    public DeleteRequest(String url) {
        super(url, "DELETE");
    }

    @Override
    protected RequestBody emptyBody() {
        return null;
    }
}
