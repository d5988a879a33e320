/*
 * Runs background work on one pool of three threads, created when the class loads. execute queues
 * a task and returns at once, while submitForResult blocks until its task ends.
 */
package com.privetor.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtils
{
  private static ExecutorService executor = null;
  private static final int THREAD_COUNT = 3;
  
  static
  {
    executor = Executors.newFixedThreadPool(3);
  }
  
  public static void execute(Runnable runnable)
  {
    executor.execute(runnable);
  }
  
  public static Object submitForResult(Callable<?> callable)
  {
    Future<?> future = executor.submit(callable);
    try
    {
      // Interruption or an exception in the task yields null, the same as a task returning null.
      return future.get();
    }
    catch (Exception e) {}
    return null;
  }

  public static void sleepSeconds(int seconds){
    try {
      // A negative value throws inside sleep and is swallowed; interruption just ends the wait
      // early.
      Thread.sleep(1000*seconds);
    }catch (Exception e){}
  }
}
