package com.lorlavio.device.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlavio.protocol.values.ArrayValue;
import com.lorlavio.protocol.values.MapValue;
import com.lorlavio.protocol.values.MessageDecoder;
import com.lorlavio.protocol.values.MessageValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageReceiver extends BroadcastReceiver {
    private ConnectIqSdk.DeviceStatusListener device;
    private ConnectIqSdk.ReadyListener listener;

    /**
     * Sets the device and listener
     * @param device the device status listener
     * @param listener the ready listener
     */
    public MessageReceiver(ConnectIqSdk.DeviceStatusListener device, ConnectIqSdk.ReadyListener listener){
        setDevice(device);
        setListener(listener);
    }

    /**
     * Sets the device status listener
     *
     * @param device the device status listener
     */
    public void setDevice(ConnectIqSdk.DeviceStatusListener device){
        this.device = device;
    }

    /**
     * Sets the ready listener
     *
     * @param listener the ready listener
     */
    public void setListener(ConnectIqSdk.ReadyListener listener){
        this.listener = listener;
    }

    /**
     * Gets the current device status listener
     *
     * @return the device status listener
     */
    public ConnectIqSdk.DeviceStatusListener getDevice(){
        return device;
    }

    /**
     * Gets the current listener
     *
     * @return the ready listener
     */
    public ConnectIqSdk.ReadyListener getListener(){
        return listener;
    }

    /**
     * Called when an incoming message is broadcast; decodes the payload and
     * passes the result to the ready listener
     *
     * @param context the receiver's context
     * @param intent the broadcast carrying the message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and an intent with no action would fail here before the
        // comparison.
        if (intent.getAction().equals("com.garmin.android.connectiq.INCOMING_MESSAGE")) {
            Device remoteDevice = (Device)intent.getParcelableExtra("com.garmin.android.connectiq.REMOTE_DEVICE");
            AppInfo remoteApp = (AppInfo)intent.getParcelableExtra("com.garmin.android.connectiq.REMOTE_APPLICATION");
            byte[] message = intent.getByteArrayExtra("com.garmin.android.connectiq.PAYLOAD");
            // A missing payload still notifies the listener, with a null list and an unknown
            // failure, so the sender learns the message was lost.
            if (message == null) {
                if(listener!= null) {
                    listener.onMessageReceived(remoteDevice, remoteApp, null, ConnectIqSdk.SendResult.FAILURE_UNKNOWN);
                }
                return;
            }
            try {
                // Each decoded value becomes one entry in the list handed to the listener, in
                // decode order.
                List<MessageValue<?>> receivedMessages = MessageDecoder.decode(message);

                List<Object> messageObjects = new ArrayList<>();
                for (MessageValue messageValue : receivedMessages) {
                    Object result = convertMessage(messageValue);
                    messageObjects.add(result);
                }
                if(listener!= null) {
                    listener.onMessageReceived(remoteDevice, remoteApp, messageObjects, ConnectIqSdk.SendResult.SUCCESS);
                }
            }
            catch (UnsupportedEncodingException e) {
                Log.e("RemoteMessageReceiver", "Error deserializing message", e);
                if(listener!= null) {
                    listener.onMessageReceived(remoteDevice, remoteApp, null, ConnectIqSdk.SendResult.FAILURE_INVALID_FORMAT);
                }
            }
        }
    }

    /**
     * Converts the message indicated to an Object
     *
     * @param message a decoded value from the broadcast payload
     * @return Object created from the message
     */
    private Object convertMessage(MessageValue<?> message) {
        Object result;
        // Type codes not handled here become null, so an unknown value keeps its slot in the
        // result list instead of being dropped.
        switch (message.type) {
            // plain values are returned as they are
            case 1:
            case 2:
            case 3:
            case 9:
                result = message.getValue();
                break;
            // array
            case 5:
            {
                // Arrays and maps are converted recursively, so nested containers become plain
                // lists and hash maps all the way down.
                List<MessageValue<?>> list = ((ArrayValue)message).getItems();
                List<Object> converted = new ArrayList<>();
                for (MessageValue<?> value : list) {
                    Object convertedValue = convertMessage(value);
                    converted.add(convertedValue);
                }
                result = converted;
                break;
            }

            // map
            case 11:
            {
                HashMap<MessageValue<?>, MessageValue<?>> map = ((MapValue)message).getEntries();
                HashMap<Object, Object> converted = new HashMap<>();
                for (MessageValue<?> key : map.keySet()) {
                    // Keys are converted too, so two distinct keys that convert to equal objects
                    // collapse into one entry, and the value handled last wins.
                    Object convertedKey = convertMessage(key);
                    Object convertedValue = convertMessage(map.get(key));
                    converted.put(convertedKey, convertedValue);
                }
                result = converted;
                break;
            }

            default:
                result = null;
                break;
        }
        return result;
    }
}
