/*
 * Runs an AsyncTask built on GameTest.carousel() with the arguments 1 and 2 and waits until
 * onPostExecute has received what doInBackground computed. It then joins the worker thread that
 * doInBackground recorded, to check that this thread has ended.
 */
package com.galtatra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtatra.AppTest;
import com.galtatra.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest extends AppTest {

    /** The result reaches the UI thread, and the task's worker thread ends with the task. */
    @Test
    public void aTaskDeliversItsResultAndItsThreadEnds() throws InterruptedException {
        // The worker thread is captured inside doInBackground so that it can be joined after the
        // result has arrived.
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        new AsyncTask<Integer, String>(GameTest.carousel()) {
            @Override
            protected String doInBackground(Integer... params) {
                worker.set(Thread.currentThread());
                // With execute(1, 2) this is 1 + 2, so "3".
                return String.valueOf(params[0] + params[1]);
            }

            @Override
            protected void onPostExecute(String sum) {
                result.set(sum);
            }
        }.execute(1, 2);
        assertEquals("3", waitFor("the result", 5000, result::get));
        // join with a timeout returns even if the thread is still running, so the isAlive check
        // below is what fails the test.
        worker.get().join(5000);
        assertFalse(worker.get().isAlive());
    }
}
