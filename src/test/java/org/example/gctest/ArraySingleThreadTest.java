/*
 * Exercises ArraySingleThread's allocation routines and judges them only by what they print to
 * System.out, which printed captures line by line. Each test checks how many lines appear and that
 * they are integers or fixed markers. The queue test also sets the shared static random to a fixed
 * seed and expects identical output from two runs. The main test runs the endless loop on its own
 * thread and stops it by interrupt.
 */
package org.example.gctest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ArraySingleThreadTest {
    /**
     * Lets the test lambdas throw checked exceptions, which Runnable would not allow.
     */
    interface Call {
        void run() throws Exception;
    }

    // What the call prints, one entry a line; System.out is restored after.
    static List<String> printed(Call call) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        // lines() splits on \n, \r or \r\n, so the result does not depend on the platform
        // separator, and a trailing newline adds no empty entry.
        return out.toString().lines().toList();
    }

    /**
     * A line passes only if it is an optional minus sign followed by digits; the line itself
     * becomes the failure message.
     */
    static void assertIntegers(List<String> lines) {
        for (String line : lines)
            assertTrue(line.matches("-?\\d+"), line);
    }

    @Test
    void mainPrintsIntegersUntilInterrupted() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread program = new Thread(() -> {
            try {
                ArraySingleThread.main(new String[0]);
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        List<String> lines = printed(() -> {
            program.start();
            // The sleep gives main time to print before the interrupt, and join waits at most five
            // seconds, so isAlive catches a loop that ignores the interrupt.
            Thread.sleep(300);
            program.interrupt();
            program.join(5000);
        });
        assertFalse(program.isAlive());
        // main must end by throwing InterruptedException, not by returning.
        assertInstanceOf(InterruptedException.class, thrown.get());
        assertFalse(lines.isEmpty());
        assertIntegers(lines);
    }

    @Test
    void allocatePrintsOneValueAndEmptiesTheList() throws Exception {
        List<String> lines = printed(ArraySingleThread::allocate);
        assertEquals(1, lines.size());
        assertIntegers(lines);
        assertTrue(ArraySingleThread.list.isEmpty());
    }

    @Test
    void allocateAndReleasePrintsTwoValues() throws Exception {
        List<String> lines = printed(() -> ArraySingleThread.allocateAndRelease(1000, 10));
        assertEquals(2, lines.size());
        assertIntegers(lines);
    }

    @Test
    void allocateAndReleaseMultiPrintsThreeValues() throws Exception {
        List<String> lines = printed(() -> ArraySingleThread.allocateAndReleaseMulti(1000, 10, 3));
        assertEquals(3, lines.size());
        assertIntegers(lines);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void allocateAndReleaseQueueRepeatsWithTheSameSeed(boolean shuffle) throws Exception {
        Call call = () -> {
            // Reseeding inside call means both runs start from the same sequence; otherwise the
            // second run would continue where the first left off.
            ArraySingleThread.random = new Random(2019);
            ArraySingleThread.allocateAndReleaseQueue(shuffle, 1000, 100);
        };
        List<String> first = printed(call);
        assertEquals(1, first.size());
        assertIntegers(first);
        assertEquals(first, printed(call));
    }

    @Test
    void allocateAndReleaseBigArrayMultiKeepsDistinctSurvivors() throws Exception {
        List<String> lines = printed(() -> ArraySingleThread.allocateAndReleaseBigArrayMulti(100, 10, 3, 1024, 4096));
        // Entries 1 and 2 must be the GC markers, and the last line must be 10, equal to the
        // second argument.
        assertEquals(List.of("before gc", "after gc"), lines.subList(1, 3));
        assertEquals("10", lines.get(lines.size() - 1));
        // Passing the same value for the last two arguments must be rejected.
        assertThrows(IllegalArgumentException.class,
                () -> printed(() -> ArraySingleThread.allocateAndReleaseBigArrayMulti(100, 10, 3, 1024, 1024)));
    }

    @Test
    void youngAlwaysHotGCPrintsTenEachRound() throws Exception {
        // A 16 * 1024 argument must give exactly twenty lines, each 10.
        assertEquals(Collections.nCopies(20, "10"), printed(() -> ArraySingleThread.youngAlwaysHotGC(16 * 1024)));
    }
}
