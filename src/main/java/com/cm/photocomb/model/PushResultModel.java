/*
 * Serializable holder for a push request made of a message, an options object and a key, following
 * the message/options/key shape in the example below.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

public class PushResultModel implements Serializable {
    /**
     * message : {"notification":{"title":"我有话说了","body":"我感觉我可以，啦啦啦啦啦啦。","android":{"channel_id":"my_channel_id_1"}},"data":{"msgType":"1"},"android":{"priority":"NORMAL","notification":{"channel_id":"my_channel_id_1"}},"token":"YOUR_PUSH_TOKEN"}
     * options : {}
     * key : YOUR_PUSH_KEY
     */

    private PushMessageModel message;
    /**
     * Java serialization of this model also serializes message and options, so both types must be
     * serializable, or writeObject throws NotSerializableException.
     */
    private PushOptionModel options;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public PushMessageModel getMessage() {
        return message;
    }

    public void setMessage(PushMessageModel message) {
        this.message = message;
    }

    public PushOptionModel getOptions() {
        return options;
    }

    public void setOptions(PushOptionModel options) {
        this.options = options;
    }
}
