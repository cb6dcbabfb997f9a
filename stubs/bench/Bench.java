/*
 * A stand-in for the shock-absorber test bench device; it is not part of the program. It sits on
 * one end of a socat pseudo-terminal pair whose other end (/dev/ttyS90) the program opens as its
 * serial port, reads the bench commands (lines ending in CR LF) and answers with the bench packets
 * (fields separated by commas, ending in #).
 *   MOUNT -> STROKE,x   STRK_CAL -> STRK_CAL,r   READGAS -> GAS,g   STROKE s, LOW: taken, no answer
 *   START n, SPEED v: DATA packets every 5 ms at the set speed (mm/s) until STOP
 *   TABLE v:c ...: each row at its speed for c DATATEST packets, then STOP. The program sends
 *   c = cycles * 24, so the bench samples 24 times per crank turn and a row lasts its cycles.
 * Motion and force come from dradaNia.Simulator, whose crank has a 30 mm stroke: it runs at the
 * frequency that gives the set speed on that crank, with its time step scaled so that its angle
 * turns as the mounted stroke's crank does. Positions and forces are sent as the raw readings that
 * the program's default K stroke (1) and K load cell (200 / 100) turn back into mm and N, plus a
 * constant gas push. A line "overload" or "emergency" on standard input sends OVERLOAD or EMERGENCY.
 * The mounted stroke is fixed (STROKE s does not change it), and STRK_CAL reads it, so a
 * calibration at the same stroke keeps K stroke at 1.
 * Run: java -cp <project classes> stubs/bench/Bench.java <pty> [mounted stroke mm, default 100]
 */
import dradaNia.Simulator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class Bench {
    static final double SIM_STROKE = 30;   // mm, the crank of Simulator (l = 0.03 m)
    static final double K_STROKE = 1.0;    // default K stroke: mm per raw unit
    static final double K_LOAD_CELL = 2.0; // default K load cell: N per raw unit
    static final double GAS = 150;         // N, the static gas push of the stand-in damper
    static final long RUN_PERIOD_US = 5000;

    static OutputStream out;
    static int stroke = 100;
    static volatile double speed;
    static Thread run;

    public static void main(String[] args) throws Exception {
        out = new FileOutputStream(args[0]);
        if (args.length > 1) {
            stroke = Integer.parseInt(args[1]);
        }
        Thread alarms = new Thread(() -> {
            try {
                BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = console.readLine()) != null; ) {
                    String word = line.trim().toUpperCase(Locale.ROOT);
                    if (word.equals("OVERLOAD") || word.equals("EMERGENCY")) {
                        stopRun();
                        send(word);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        alarms.setDaemon(true);
        alarms.start();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "US-ASCII"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                System.err.println("bench: " + line.trim());
                switch (w[0]) {
                    case "MOUNT": send("STROKE," + stroke / K_STROKE); break;
                    case "STRK_CAL": send("STRK_CAL," + stroke / K_STROKE); break;
                    case "READGAS": send(String.format(Locale.ROOT, "GAS,%.1f", -(GAS + Math.random()))); break;
                    case "SPEED": speed = Double.parseDouble(w[1]); break;
                    case "STOP": stopRun(); break;
                    case "START":
                        speed = Double.parseDouble(w[1]);
                        startRun(() -> freeRun());
                        break;
                    case "TABLE":
                        startRun(() -> table(w));
                        break;
                    default: break; // STROKE, LOW and anything else: taken
                }
            }
        } catch (IOException e) {
            // the program side of the pseudo-terminal pair is gone
        }
        stopRun();
    }

    static synchronized void send(String packet) {
        try {
            out.write((packet + "#\r\n").getBytes("US-ASCII"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized void startRun(Runnable body) {
        stopRun();
        run = new Thread(body);
        run.start();
    }

    static synchronized void stopRun() {
        if (run != null) {
            run.interrupt();
            run = null;
        }
    }

    static void freeRun() {
        Simulator sim = new Simulator();
        sim.initialize(RUN_PERIOD_US / 1e6 * SIM_STROKE / stroke, 0);
        long start = System.nanoTime();
        for (long k = 0; ; k++) {
            sim.setF_inv(speed / (Math.PI * SIM_STROKE));
            if (!sample("DATA", sim, speed, k * RUN_PERIOD_US, start)) {
                return;
            }
        }
    }

    static void table(String[] rows) {
        Simulator sim = new Simulator();
        long start = System.nanoTime();
        long ts = 0;
        for (int i = 1; i < rows.length; i++) {
            String[] row = rows[i].split(":");
            double v = Double.parseDouble(row[0]);
            int packets = Integer.parseInt(row[1]);
            long period = Math.round(1e6 * Math.PI * stroke / v / 24); // 24 samples per crank turn
            sim.initialize(period / 1e6 * SIM_STROKE / stroke, v / (Math.PI * SIM_STROKE));
            for (int k = 0; k < packets; k++, ts += period) {
                if (!sample("DATATEST", sim, v, ts, start)) {
                    return;
                }
            }
        }
        send("STOP");
    }

    /** Steps the simulator, waits for the sample's time and sends it; false once stopped. */
    static boolean sample(String type, Simulator sim, double v, long tsMicros, long startNanos) {
        sim.step();
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        try {
            long wait = startNanos / 1000 + tsMicros - System.nanoTime() / 1000;
            if (wait > 0) {
                Thread.sleep(wait / 1000, (int) (wait % 1000) * 1000);
            }
        } catch (InterruptedException e) {
            return false;
        }
        double x = stroke / 2.0 * (1 + sim.x / 0.015);
        double temperature = 25 + Math.min(35, tsMicros / 20e6);
        send(String.format(Locale.ROOT, "%s,%d,%.0f,%.4f,%.1f,%.3f,%.2f,%.1f", type, tsMicros, v,
                v / (Math.PI * stroke), Math.toDegrees(sim.alpha) % 360, x / K_STROKE,
                -(sim.f + GAS) / K_LOAD_CELL, temperature));
        return true;
    }
}
