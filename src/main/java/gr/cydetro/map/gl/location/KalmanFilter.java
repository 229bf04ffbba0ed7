/*
 * Smooths one coordinate with a constant-velocity Kalman filter. The p fields hold the 2x2
 * covariance of position and velocity, and the q fields hold the process noise added on each
 * predict. reset seeds the state and covariance, predict advances them by one dt step, and update
 * folds in one position measurement. The state stays at zero until reset is called.
 */
package gr.cydetro.map.gl.location;

class KalmanFilter {

	private double position;
	private double velocity;
	private final double dt;
	private final double dtSquared;
	private final double halfDtSquared;
	private final double dtCubedHalf;
	private final double quarterDtPow4;
	private final double q00;
	private final double q01;
	private final double q10;
	private final double q11;
	private double p00;
	private double p01;
	private double p10;
	private double p11;

	/**
	 * Precomputes the powers of dt. For example, dt 1 and deviation 2 give q00 1, q01 and q10 2,
	 * and q11 4, and these also seed the covariance.
	 */
	public KalmanFilter(double dt, double processNoiseDev) {
		this.dt = dt;

		dtSquared = this.dt * this.dt;
		halfDtSquared = dtSquared / 2;
		dtCubedHalf = (dtSquared * this.dt) / 2;
		quarterDtPow4 = (dtSquared * dtSquared) / 4;

		final double processNoiseVar = processNoiseDev * processNoiseDev;
		q00 = processNoiseVar * quarterDtPow4;
		q01 = processNoiseVar * dtCubedHalf;
		q10 = processNoiseVar * dtCubedHalf;
		q11 = processNoiseVar * dtSquared;

		p00 = q00;
		p01 = q01;
		p10 = q10;
		p11 = q11;
	}

	public void reset(double position, double velocity, double positionNoiseDev) {
		this.position = position;
		this.velocity = velocity;
		final double positionNoiseVar = positionNoiseDev * positionNoiseDev;
		p00 = positionNoiseVar * quarterDtPow4;
		p01 = positionNoiseVar * dtCubedHalf;
		p10 = positionNoiseVar * dtCubedHalf;
		p11 = positionNoiseVar * dtSquared;
	}

	public void update(double measurement, double measurementNoiseDev) {
		final double innovation = measurement - position;
		// For example, p00 1 and a measurement deviation of 1 give a gain of 0.5, so a measurement
		// 4 above the estimate moves position by 2.
		final double inverseInnoVar = 1 / ((measurementNoiseDev * measurementNoiseDev) + p00);
		final double kalmanGain0 = p00 * inverseInnoVar;
		final double kalmanGain1 = p10 * inverseInnoVar;
		position += (kalmanGain0 * innovation);
		velocity += (kalmanGain1 * innovation);

		// p00 and p01 are overwritten first, so their old values are kept for the p10 and p11
		// rows.
		final double oldP00 = p00;
		final double oldP01 = p01;
		p00 -= (kalmanGain0 * oldP00);
		p01 -= (kalmanGain0 * oldP01);
		p10 -= (kalmanGain1 * oldP00);
		p11 -= (kalmanGain1 * oldP01);
	}

	public void predict(double acceleration) {
		position = position + (velocity * dt) + (halfDtSquared * acceleration);
		velocity += (dt * acceleration);

		// This reads p01 and p10 before they are advanced below, because the covariance
		// propagation needs their old values.
		p00 += (dt * (p10 + (p01 + (dt * p11))));
		p01 += (dt * p11);
		p10 += (dt * p11);

		p00 += q00;
		p01 += q01;
		p10 += q10;
		p11 += q11;
	}

	public double getPosition() {
		return position;
	}
}
