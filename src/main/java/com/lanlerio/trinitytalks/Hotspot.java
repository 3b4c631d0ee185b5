package com.lanlerio.trinitytalks;

/**
 * A hotspot of the tour: the centre of a proximity alert and its radius in meters.
 */
public class Hotspot {

	private double latitude;

	private double longitude;

	private float radius;

	public Hotspot(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

}
