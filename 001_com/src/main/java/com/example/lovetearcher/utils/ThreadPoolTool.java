/*
 * Submits each task to a newly created cached thread pool and discards the returned Future.
 */
package com.example.lovetearcher.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolTool {
    public static void startThread(Runnable task){
    	ExecutorService executor = Executors.newCachedThreadPool();
    	executor.submit(task);
    }
}
