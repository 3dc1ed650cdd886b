/*
 * Custom SET IQ whose child is a request element in namespace jabber:iq:showspace holding the body
 * verbatim; the body is not escaped here, which is why OpenfireConnector wraps it in CDATA.
 */
package com.alsania.show.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 应用自定义IQ请求
 */
public class ShowRequestIq extends IQ {

    private String body;

    public ShowRequestIq() {
    }

    public ShowRequestIq(String body) {
        if (TextUtils.isEmpty(body)) {
            throw new RuntimeException("body is empty");
        }
        this.body = body;
        super.setType(Type.SET);
    }

    @Override
    public String getChildElementXML() {
        return "<request xmlns=\"jabber:iq:showspace\">" + body + "</request>";
    }
}
