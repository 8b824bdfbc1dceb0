/*
 * Starts, on construction, a daemon thread that sleeps in 2-second steps indefinitely; being a
 * daemon, it does not keep the JVM from exiting.
 */
package com.zallania.android.mobile_emergency.app.service;

public class DeamonThread {
    Thread thread = new Thread() {
        public void run() {
            // keeps sleeping forever, even after an interrupt
            while (true) {
                try {
                    while (true) {
                        sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public DeamonThread(){
        // setDaemon must come before start(), which would otherwise throw
        // IllegalThreadStateException.
        thread.setDaemon(true);// 设置一个线程的属性
        thread.start();
    }

    public class MyRunnable implements Runnable{
        @Override
        public void run() {
            try {
                // Sleeps once for two seconds and returns.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
