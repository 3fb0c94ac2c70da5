/*
 * Registers and unregisters the network, time-tick and screen receivers on the app context as one
 * group. unregisterAll should only follow a registerAll, because Android throws when a receiver
 * that was never registered is unregistered. DateChangeReceiver is not part of this group.
 */
package com.ll.fishreader.broadcast;

import com.ll.fishreader.App;

public class ReceiverRegistry {

    public static void registerAll() {
        NetworkChangeReceiver.INSTANCE.register(App.getAppContext());//注册网络状态改变接收广播
        TimeTickReceiver.register(App.getAppContext());//注册分钟及时间变化接收广播
        ScreenTraceReceiver.register(App.getAppContext());//注册亮屏接收广播
    }

    public static void unregisterAll() {
        NetworkChangeReceiver.INSTANCE.unregister(App.getAppContext());//注销网络状态改变接收广播
        TimeTickReceiver.unregister(App.getAppContext());//注销分钟及时间变化接收广播
        ScreenTraceReceiver.unregister(App.getAppContext());//注销亮屏接收广播
    }
}
