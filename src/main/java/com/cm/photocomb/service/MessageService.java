/*
 * Android started service that holds one RabbitMQ connection and turns each message into an in-app
 * broadcast. Each onStartCommand stops the worker threads, closes any open connection and clears
 * the consumer, then starts MainThread. MainThread retries connecting until it has declared a
 * durable direct exchange, a durable queue named after the device, and a consumer on that queue.
 * It then starts DirectThread, which blocks on that consumer, parses each JSON body into a
 * PushResultModel and broadcasts it inside the app unless the is_Disturb preference is set. The
 * threads and the lifecycle methods share isRun, conn, the channels and the consumers through
 * plain fields, and a run is stopped by clearing isRun and interrupting the threads.
 */
package com.cm.photocomb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.PushResultModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class MessageService extends Service {

    public String userName = "mq_client";
    public String password = "YOUR_PASSWORD";
    private String queueNameFout = "";
    private String queueNameDirct = "";
    private Connection conn;
    /**
     * Heartbeat interval requested from the broker, in seconds.
     */
    private int hearbeatTime = 30;
    private Channel channelDirct;
    private Channel channelFout;

    /**
     * Loop guard for the worker threads: cleared before each teardown and set again by MainThread
     * once the consumer exists.
     */
    private boolean isRun = true;
    boolean autoAck = false;

    private QueueingConsumer consumerFout = null;
    private QueueingConsumer consumerDirect = null;

    /**
     * The lifecycle methods interrupt these threads and null the fields, and receiveMsg and
     * MainThread start a new thread only when its field is null.
     */
    private MainThread myThread;
    private DirectThread myThreadDirect;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isRun is cleared first because an interrupt turns the blocking nextDelivery into an
        // exception, the catch swallows it, and the loop exits only because isRun is already
        // false.
        isRun = false;
        if (myThread != null) {
            myThread.interrupt();
            myThread = null;
        }
        if (myThreadDirect != null) {
            myThreadDirect.interrupt();
            myThreadDirect = null;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            conn = null;
            channelDirct = null;
            channelFout = null;
            // consumerDirect must be nulled so the new MainThread's connect loop runs again; if it
            // stayed set, the new thread would skip connecting entirely.
            consumerDirect = null;
        }
        // myThread is always null at this point, so this starts a fresh MainThread.
        receiveMsg();
        return super.onStartCommand(intent, flags, startId);
    }

    private void receiveMsg() {

        if (myThread == null) {
            myThread = new MainThread();
            myThread.start();
        }
    }

    @Override
    public void onDestroy() {
        // isRun is cleared before the channels close so the worker loops stop after the exception
        // that closing raises in nextDelivery.
        isRun = false;
        try {
            if (channelDirct != null) {
                channelDirct.close();
                channelDirct = null;
            }
            if (channelFout != null) {
                channelFout.close();
                channelFout = null;
            }
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myThread != null) {
            myThread.interrupt();
            myThread = null;
        }
        if (myThreadDirect != null) {
            myThreadDirect.interrupt();
            myThreadDirect = null;
        }
        super.onDestroy();

    }

    class MainThread extends Thread {
        @Override
        public void run() {
            // Until the broker answers, each attempt is made again five seconds later. The
            // interrupt from onStartCommand or onDestroy ends the wait and the thread.
            while (consumerDirect == null) {
                ConnectionFactory connFac = new ConnectionFactory();
                connFac.setAutomaticRecoveryEnabled(true);
                connFac.setUsername(userName);
                connFac.setPassword(password);
                // "/" is the broker's default virtual host; the host and port come from
                // HttpConfig.
                connFac.setVirtualHost("/");
                connFac.setHost(HttpConfig.URL_MESSAGE_SERVICE_HOST);
                connFac.setPort(HttpConfig.URL_MESSAGE_SERVICE_PORT);
                connFac.setAutomaticRecoveryEnabled(true);
                connFac.setRequestedHeartbeat(hearbeatTime);
                try {
                    conn = connFac.newConnection();
                    // The queue name comes from a per-device id, so each device gets its own
                    // queue.
                    queueNameDirct = MethodUtils.getUniqueIdForMessageService(MessageService.this);
                    // The device's queue name doubles as its routing key
                    String key = new StringBuilder(String.valueOf(queueNameDirct)).toString();
                    boolean isNoLogin = WorkApp.getShare().getBoolean("is_NoLogin");
                    if (!isNoLogin) {
                        TextUtils.isEmpty(WorkApp.getUserMe().getToken());
                    }

                    String exchangName = "noticeDirectExchange";
                    channelDirct = conn.createChannel();
                    channelDirct.exchangeDeclare(exchangName, "direct", true);
                    // The queue is durable, not exclusive and not auto-deleted, so it outlives
                    // this connection, and messages routed while the app is offline wait for the
                    // next connect.
                    channelDirct.queueDeclare(queueNameDirct, true, false, false, null);
                    channelDirct.queueBind(queueNameDirct, exchangName, key);

                    consumerDirect = new QueueingConsumer(channelDirct);
                    // Passing true acknowledges each message on delivery, so a message that fails
                    // to parse or is filtered by is_Disturb is not redelivered.
                    channelDirct.basicConsume(queueNameDirct, true, consumerDirect);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ShutdownSignalException e) {
                    e.printStackTrace();
                } catch (ConsumerCancelledException e) {
                    e.printStackTrace();
                }
                // The thread sleeps only after a failed attempt; once consumerDirect is set, the
                // outer loop ends.
                if (consumerDirect == null) {
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            // onStartCommand cleared isRun, and it is set again only now that a consumer exists
            // and before DirectThread first checks it.
            isRun = true;
            if (myThreadDirect == null) {
                myThreadDirect = new DirectThread();
                myThreadDirect.start();
            }
            while (isRun && consumerFout != null) {
                try {

                    QueueingConsumer.Delivery delivery = consumerFout.nextDelivery();
                    String message = new String(delivery.getBody());
                    if (!TextUtils.isEmpty(message)) {
                        boolean is_Disturb = WorkApp.getShare().getBoolean(
                                "is_Disturb");
                        if (!is_Disturb) {
                            if (!TextUtils.isEmpty(message)) {
                                Gson gson = new Gson();
                                PushResultModel model = gson.fromJson(
                                        message, PushResultModel.class);
                                Intent intent = new Intent("com.cm.photocomb.push.message");
                                intent.setPackage(getPackageName());
                                intent.putExtra(IntentCom.Intent_data,
                                        model);
                                sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }
        }
    }

    class DirectThread extends Thread {
        @Override
        public void run() {
            // Runs until isRun is cleared; each failure, from a broken delivery to bad JSON, is
            // logged, and the loop goes on to the next delivery.
            while (isRun && consumerDirect != null) {
                try {
                    QueueingConsumer.Delivery delivery = consumerDirect.nextDelivery();
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String message = new String(delivery.getBody());
                    if (!TextUtils.isEmpty(message)) {
                        // The preference is read for each message, so turning is_Disturb on takes
                        // effect at the next delivery, and messages that arrive while it is set
                        // are dropped.
                        boolean is_Disturb = WorkApp.getShare().getBoolean(
                                "is_Disturb");
                        if (!is_Disturb) {
                            if (!TextUtils.isEmpty(message)) {
                                Gson gson = new Gson();
                                // Malformed JSON makes Gson throw, and the exception lands in the
                                // catch below.
                                PushResultModel model = gson.fromJson(
                                        message, PushResultModel.class);
                                Intent intent = new Intent("com.cm.photocomb.push.message");
                                // setPackage limits the broadcast to receivers in this app; the
                                // model travels as the IntentCom.Intent_data extra.
                                intent.setPackage(getPackageName());
                                intent.putExtra(IntentCom.Intent_data,
                                        model);
                                sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }

            }
        }
    }
}
