/*
 * Holds the shared executors and the handler-based callback path for background tasks. The static
 * handler receives messages whose AsyncTaskResult names a task. A result message goes to finish,
 * which calls onCancelled or onPostExecute depending on the cancelled flag and then marks the task
 * FINISHED. A progress message goes to onProgressUpdate. The executors are a bounded thread pool,
 * a serial executor that feeds that pool one command at a time, and two fixed pools sized from the
 * CPU count read when the class loads.
 */
package com.velvoro.module.edit.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * 异步任务的处理
 */

public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Starts at 1 and keeps that value if listing the cpu folder throws. With entries cpu0 through
     * cpu7 it becomes 8, and each fixed pool then gets 9 threads.
     */
    public static int CPU_COUNT = 1;

    /**
     * Payload of one message: the task to call back, plus its result or its progress values.
     */
    private static class AsyncTaskResult<Data> {
        AsyncTask task;
        Data[] data;
    }

    static {
        try {
            File cpu = new File("/sys/devices/system/cpu/");
            CPU_COUNT = cpu.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }).length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Threads are numbered "AsyncTask #1", "AsyncTask #2" and so on, with one counter shared by
     * every pool that uses this factory.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * Runs five core threads. Once the 10-slot queue is full, extra threads are added up to 128
     * and stop after one idle second. Past that limit, the oldest queued command is dropped to
     * make room for the new one.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    //串行线程池
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    public static final Executor sFixedThreadPool = Executors.newFixedThreadPool(CPU_COUNT + 1, sThreadFactory);
    public static final Executor sSecondaryFixedThreadPool = Executors.newFixedThreadPool(CPU_COUNT + 1, sThreadFactory);
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    /**
     * Created during class initialization with no Looper argument, so it delivers messages on the
     * looper of the thread that first initializes AsyncTask.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    // default
    private static volatile Executor sDefaultExecutor = sFixedThreadPool;

    private volatile Status status;
    /**
     * Read through isCancelled, which lets finish choose between the cancel and result callbacks.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * 任务未被取消时，在 finish 中回调结果
     * @param result
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Called when a MESSAGE_POST_PROGRESS message is handled.
     * @param values
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Called from {@link #finish} when the task is cancelled.
     * The default implementation simply invokes {@link #onCancelled()} and
     * ignores the result.
     *
     * @param result The result, can be null
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onCancelled(Result result) {
        onCancelled();
    }

    /**
     * Invoked by the default {@link #onCancelled(Object)}.
     */

    protected void onCancelled() {
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled.
     *
     * @return <tt>true</tt> if task was cancelled
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * status becomes FINISHED only after the callback returns, so the callback still sees the
     * earlier status.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            //noinspection unchecked
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            // A message with any other what value is ignored.
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable command) {
            // Each command is wrapped so that when it ends, even by throwing, the next queued
            // command is handed to the pool. This runs the commands strictly one after another.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A new command starts the chain only when nothing is active. Otherwise the running
            // command schedules it when it finishes.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // active becomes null once the queue is empty, which lets the next execute call start
            // the chain again.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
