/*
 * Stand-in for the outside analysis programs analize1 and analize2, which can't be had here. Run as
 * a single-file source program: java Analize.java 1|2 inputLog.txt outputDataN.txt (see the wrappers
 * analize1 and analize2 next to it). It reads the log lines ts[us],velSetPoint[mm/s],velAng,alpha,
 * xPot[mm],force[N],temperature[degC],stroke[mm] (other lines are skipped) and writes, with "1",
 * the peak-velocity rows of outputData1.txt or, with "2", the per-sample rows of outputData2.txt
 * (formats in PROJECT.md, "Analysis files"). Every number comes from the log:
 * - velocity, acceleration: least-squares slope of position (then of velocity) against time over
 *   a centred window of about 1/20 of a cycle, within runs of one set speed; velocity > 0 is
 *   compression, < 0 rebound.
 * - groups: samples with the same set speed > 0; a group's peak velocity (field 1) is its set speed,
 *   signed by direction, and is written exactly as field 2 of outputData2.
 * - gas: at the lowest set speed, per tenth of the position range, the mean of the two directions'
 *   mean loads; gas rate = least-squares slope of these against position, gas force = that line at
 *   mid stroke, gas load of a sample = the line at its position. Friction = mean over the same bins
 *   of half the difference between the directions' mean loads.
 * - peak load: mean of load - gas load over the samples within 10% of the direction's peak |velocity|.
 * - progressivity: log-log slope of |peak load| against set speed to the next lower speed (the lowest
 *   speed uses the next higher one; 1 with a single speed).
 * - frequency = set speed / (pi * stroke), stroke from the log (the position range when it is 0).
 * - cycles = distance travelled / (2 * position range); energy = integral of (load - gas load) over
 *   |displacement| in that direction / 1000 / cycles [J/cycle], signed like the load.
 * - damping coefficient = peak load / peak |velocity| in m/s [kg/s]; fields 7 and 8 (read by nothing)
 *   hold that peak |velocity| [mm/s] and the cycles. The zero-speed row is 0 by definition.
 * - temperature = mean of the log's temperatures.
 * - per sample: angle = atan2((x - mid) / half range, v / run's peak |v|) in degrees 0..360; viscous
 *   load = peak load interpolated linearly in velocity over the rows (extrapolated with the end
 *   row's damping coefficient); hysteresis = load - gas load - viscous load.
 * Writes nothing and ends with status 1 when the log holds no sample with a set speed > 0.
 */
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Analize {

    public static void main(String[] args) throws Exception {
        List<double[]> s = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.ISO_8859_1)) {
            String[] t = line.trim().split(",");
            if (t.length < 8) continue;
            try {
                double[] r = new double[8];
                for (int i = 0; i < 8; i++) r[i] = Double.parseDouble(t[i].trim());
                s.add(r);
            } catch (NumberFormatException e) { }
        }
        int n = s.size();
        double[] t = new double[n], set = new double[n], x = new double[n], f = new double[n], v = new double[n], a = new double[n];
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, temp = 0, strokeLog = 0;
        TreeMap<Double, List<Integer>> groups = new TreeMap<>();
        for (int i = 0; i < n; i++) {
            double[] r = s.get(i);
            t[i] = r[0] / 1e6; set[i] = Double.parseDouble(fmt(r[1])); x[i] = r[4]; f[i] = r[5];
            xMin = Math.min(xMin, x[i]); xMax = Math.max(xMax, x[i]); temp += r[6] / n; strokeLog = r[7];
            if (set[i] > 0) groups.computeIfAbsent(set[i], k -> new ArrayList<>()).add(i);
        }
        if (groups.isEmpty()) System.exit(1);
        double range = xMax - xMin, mid = (xMin + xMax) / 2, stroke = strokeLog > 0 ? strokeLog : range;

        // velocity and acceleration within runs of one set speed
        double[] vPeakRun = new double[n];
        for (int lo = 0, hi; lo < n; lo = hi + 1) {
            hi = lo;
            while (hi + 1 < n && set[hi + 1] == set[lo]) hi++;
            double spc = (hi > lo ? (hi - lo) / (t[hi] - t[lo]) : 1) * Math.PI * stroke / (set[lo] > 0 ? set[lo] : groups.firstKey());
            int k = (int) Math.max(2, Math.round(spc / 20));
            slope(t, x, v, lo, hi, k);
            slope(t, v, a, lo, hi, k);
            double p = 0;
            for (int i = lo; i <= hi; i++) p = Math.max(p, Math.abs(v[i]));
            for (int i = lo; i <= hi; i++) vPeakRun[i] = p > 0 ? p : 1;
        }

        // gas line, gas force, friction from the lowest set speed
        double[][] sum = new double[10][5]; // per bin: sum x, sum F comp, count comp, sum F reb, count reb
        for (int i : groups.firstEntry().getValue()) {
            int b = (int) Math.min(9, Math.floor((x[i] - xMin) / range * 10));
            sum[b][0] += x[i];
            if (v[i] > 0) { sum[b][1] += f[i]; sum[b][2]++; } else if (v[i] < 0) { sum[b][3] += f[i]; sum[b][4]++; }
        }
        List<double[]> bins = new ArrayList<>(); // x, gas, half difference
        for (double[] b : sum)
            if (b[2] > 0 && b[4] > 0)
                bins.add(new double[] { b[0] / (b[2] + b[4]), (b[1] / b[2] + b[3] / b[4]) / 2, Math.abs(b[1] / b[2] - b[3] / b[4]) / 2 });
        double bx = 0, bf = 0, friction = 0, sxx = 0, sxf = 0;
        for (double[] b : bins) { bx += b[0] / bins.size(); bf += b[1] / bins.size(); friction += b[2] / bins.size(); }
        for (double[] b : bins) { sxx += (b[0] - bx) * (b[0] - bx); sxf += (b[0] - bx) * (b[1] - bf); }
        double gasRate = sxx > 0 ? sxf / sxx : 0, gas = bf + gasRate * (mid - bx);

        // per group and direction
        int nv = groups.size();
        double[] speeds = new double[nv];
        double[][] peak = new double[2][nv], vPeak = new double[2][nv], energy = new double[2][nv];
        double[] cycles = new double[nv];
        int g = 0;
        for (var e : groups.entrySet()) {
            speeds[g] = e.getKey();
            double travel = 0;
            double[] work = new double[2];
            for (int i : e.getValue()) {
                double dt = i + 1 < n && set[i + 1] == set[i] ? t[i + 1] - t[i] : 0;
                int d = v[i] > 0 ? 0 : 1;
                travel += Math.abs(v[i]) * dt;
                work[d] += (f[i] - gasAt(x[i], gas, gasRate, mid)) * Math.abs(v[i]) * dt;
                vPeak[d][g] = Math.max(vPeak[d][g], Math.abs(v[i]));
            }
            cycles[g] = travel / (2 * range);
            for (int d = 0; d < 2; d++) {
                double sumF = 0; int cnt = 0;
                for (int i : e.getValue())
                    if ((d == 0 ? v[i] : -v[i]) >= 0.9 * vPeak[d][g]) { sumF += f[i] - gasAt(x[i], gas, gasRate, mid); cnt++; }
                peak[d][g] = cnt > 0 ? sumF / cnt : 0;
                energy[d][g] = cycles[g] > 0 ? work[d] / 1000 / cycles[g] : 0;
            }
            g++;
        }

        // rows of outputData1: compression high to low, zero, rebound low to high
        List<double[]> rows = new ArrayList<>();
        for (int k = nv - 1; k >= 0; k--) rows.add(row(0, k, speeds, peak, vPeak, energy, cycles, stroke));
        rows.add(new double[9]);
        for (int k = 0; k < nv; k++) rows.add(row(1, k, speeds, peak, vPeak, energy, cycles, stroke));

        try (PrintWriter pw = new PrintWriter(args[2], "ISO-8859-1")) {
            if (args[0].equals("1")) {
                for (int r = 0; r < rows.size(); r++) {
                    StringBuilder sb = new StringBuilder().append(r);
                    for (int c = 1; c < 9; c++) sb.append(',').append(fmt(rows.get(r)[c]));
                    pw.print(sb + "," + fmt(gas) + "," + fmt(gasRate) + "," + fmt(friction) + "," + fmt(temp) + "\n");
                }
            } else {
                for (int i = 0; i < n; i++) {
                    double angle = Math.toDegrees(Math.atan2((x[i] - mid) / (range / 2), v[i] / vPeakRun[i]));
                    double gasLoad = gasAt(x[i], gas, gasRate, mid), visc = viscous(v[i], rows);
                    pw.print(i + "," + fmt(angle < 0 ? angle + 360 : angle) + "," + fmt(set[i]) + "," + fmt(x[i]) + "," + fmt(v[i]) + ","
                            + fmt(a[i]) + "," + fmt(f[i]) + "," + fmt(visc) + "," + fmt(gasLoad) + "," + fmt(f[i] - gasLoad - visc) + ","
                            + fmt(s.get(i)[6]) + "\n");
                }
            }
        }
    }

    /** Row fields 1..8 for direction d (0 compression, 1 rebound) of speed k. */
    static double[] row(int d, int k, double[] speeds, double[][] peak, double[][] vPeak, double[][] energy, double[] cycles, double stroke) {
        int o = k > 0 ? k - 1 : k + 1;
        double prog = speeds.length > 1 ? Math.log(Math.abs(peak[d][k] / peak[d][o])) / Math.log(speeds[k] / speeds[o]) : 1;
        return new double[] { 0, d == 0 ? speeds[k] : -speeds[k], peak[d][k], Double.isFinite(prog) ? prog : 1, speeds[k] / (Math.PI * stroke),
                energy[d][k], vPeak[d][k] > 0 ? peak[d][k] / (vPeak[d][k] / 1000) : 0, vPeak[d][k], cycles[k] };
    }

    static double gasAt(double x, double gas, double gasRate, double mid) {
        return gas + gasRate * (x - mid);
    }

    /** Peak load against velocity, linear between rows (field 1 falls along the rows). */
    static double viscous(double v, List<double[]> rows) {
        double[] first = rows.get(0), last = rows.get(rows.size() - 1);
        if (v >= first[1]) return first[2] * v / first[1];
        if (v <= last[1]) return last[2] * v / last[1];
        for (int r = 1; r < rows.size(); r++) {
            double[] p = rows.get(r - 1), q = rows.get(r);
            if (v >= q[1]) return q[2] + (p[2] - q[2]) * (v - q[1]) / (p[1] - q[1]);
        }
        return 0;
    }

    /** out[i] = least-squares slope of y against t over i-k..i+k, kept within lo..hi. */
    static void slope(double[] t, double[] y, double[] out, int lo, int hi, int k) {
        for (int i = lo; i <= hi; i++) {
            int a = Math.max(lo, i - k), b = Math.min(hi, i + k);
            double mt = 0, my = 0, stt = 0, sty = 0;
            for (int j = a; j <= b; j++) { mt += t[j] / (b - a + 1); my += y[j] / (b - a + 1); }
            for (int j = a; j <= b; j++) { stt += (t[j] - mt) * (t[j] - mt); sty += (t[j] - mt) * (y[j] - my); }
            out[i] = stt > 0 ? sty / stt : 0;
        }
    }

    static String fmt(double d) {
        return String.format(Locale.ROOT, "%.3f", d);
    }
}
