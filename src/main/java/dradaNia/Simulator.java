/*
 * Generates synthetic bench readings by turning a crank angle at a constant rate and deriving
 * stroke position, velocity and a velocity-dependent force with random noise. A caller constructs
 * or initializes it with a time step and frequency, then calls step repeatedly. After each call it
 * reads the public x, v, f, alpha and cicleNumber fields.
 */
package dradaNia;

/**
 * Simulation of Shock absorber test bench. The only quantity measured by the
 * machine is the position of the crank measured by the encoder's reading.
 * X and V, eventually, if necessary to
 * trace a plot X-V, they can be calculated starting from alpha. The same discourse
 * can be done with F. F can be compute starting from alpha and X and V.
 * 
 */
public class Simulator {
    
    private double l = 0.03;
    public double alpha = 0.0;
    private double dt;
    private double f_inv;
    private double k_rpm = 1.0;
    private double rpm_motor;
    /**
     * Evaluated while rpm_motor is still 0, so omega is 0 until a constructor, initialize or step
     * recomputes it.
     */
    private double omega = (2*Math.PI*rpm_motor)/60.0;
    private double t;
    public double x;
    public double v;
    public double f;
    public int cicleNumber = 0;
    
    public Simulator() {
        this(0.001, 1.0);
    }
    
    public Simulator(double dt,double f_inv) {
        this.dt = dt;
        this.f_inv = f_inv;
        rpm_motor = k_rpm*f_inv*60.0;
        // rpm_motor cancels out, so omega equals 2 pi times f_inv. f_inv 1 gives 6.28 rad/s, and
        // with dt 0.001 that is about 1000 steps per revolution.
        omega = (2*Math.PI*rpm_motor)/60.0;
        t = 0;
        x = 0;
        v = 0;
        f = 0;
        alpha = 0.0;
    }
    
    public void initialize(double dt,double f_inv) {
        cicleNumber = 0;
        alpha = 0.0;
        this.dt = dt;
        this.f_inv = f_inv;
        rpm_motor = k_rpm*f_inv*60.0;
        omega = (2*Math.PI*rpm_motor)/60.0;
        t = 0;
        x = 0;
        v = 0;
        f = 0;
    }
    
    public void setF_inv(double f_inv) {
        this.f_inv = f_inv;
    } 
     
    public void step() {
        t = t+dt;
        // Recomputed on every step, so a setF_inv call takes effect from the next step.
        rpm_motor = k_rpm*f_inv*60.0;
        omega = (2.0*Math.PI*rpm_motor)/60.0;
        double previousAlpha = alpha;
        alpha = omega*dt + alpha;
        banco_sim_single_point();
        //alpha % (2*Math.PI) returns the position of alpha inside the last 2*PI interval
        // A negative difference means alpha wrapped past a multiple of 2*PI,
        // i.e. a full revolution has been completed
        if(((alpha%(2*Math.PI)) - (previousAlpha%(2*Math.PI))) < 0) {
            cicleNumber = cicleNumber + 1;
        }
    }
    
    private void banco_sim_single_point() {
        //outputs: x,v,f
        x = (l/2)*Math.sin(alpha);
        v = (l/2)*omega*Math.cos(alpha);
        double a = -(l/2)*Math.pow(omega,2)*Math.sin(alpha);
        
        double Fmax = 80;
        double mi = 0.3;
        double kn = 0.02;  
        
        // (2-signum(v))*signum(v) is 1 for positive v, -3 for negative v and 0 at rest, so
        // negative velocities get three times the force magnitude.
        double Fstat = Fmax*(2-Math.signum(v))*Math.signum(v)*((1*(Math.pow(Math.abs(v),2)))-(0.1*Math.abs(v))+(0.8*(Math.pow(Math.abs(v),0.4)))); // velocity dependent force
        // Zero when v and a share a sign, 2*mi*a when their signs differ, and mi*a when either is
        // zero.
        double Fhist = (1-Math.signum(v*a))*a*mi;  // hysteresis term
        f = Fstat + Fhist;
        // Noise is added after f is computed, so the force uses the noiseless v. Every noise term
        // is non-negative: up to 1 on f, 0.0005 on x and 0.001 on v.
        double fn = (Math.random());  //noise
        f = f + fn;
        x = x + (Math.random()*0.0005);
        v = v + (Math.random()*0.001);
    }
}
