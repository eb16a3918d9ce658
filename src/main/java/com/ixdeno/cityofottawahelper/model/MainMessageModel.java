/*
 * Wraps a list of MessageModel entries, initialised empty so callers can iterate without a null
 * check; the setter swaps the reference.
 */
package com.ixdeno.cityofottawahelper.model;

import java.util.ArrayList;
import java.util.List;

public class MainMessageModel {
    List<MessageModel> list_messages = new ArrayList<MessageModel>();

    public List<MessageModel> getList_messages() {
        return list_messages;
    }

    public void setList_messages(List<MessageModel> list_messages) {
        this.list_messages = list_messages;
    }
}
