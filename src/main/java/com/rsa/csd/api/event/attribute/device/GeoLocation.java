/*
 * Holds a device's geographic fix as nine optional boxed fields, each given an XML element name by
 * XStreamAlias. Setters act as filters: a value equal to a MIN_VALUE sentinel is dropped and the
 * field keeps what it held (null until first set), so a caller can pass the sentinel to mean no
 * reading. Several fields accept either Integer or Double, and integers are widened to Double when
 * stored. Equality and hashing are reflective over all the fields.
 */
package com.rsa.csd.api.event.attribute.device;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GeoLocation {

	@XStreamAlias("Longitude")
	private Double longitude;

	@XStreamAlias("Latitude")
	private Double latitude;

	@XStreamAlias("HorizontalAccuracy")
	private Double horizontalAccuracy;

	@XStreamAlias("Altitude")
	private Double altitude;

	@XStreamAlias("AltitudeAccuracy")
	private Double altitudeAccuracy;

	@XStreamAlias("Heading")
	private Double heading;

	@XStreamAlias("Speed")
	private Double speed;

	@XStreamAlias("Timestamp")
	private Long timestamp;

	@XStreamAlias("Status")
	private Integer statusCode;

	public Double getLongitude() {
		return longitude;
	}

	/**
	 * The argument is unboxed before the comparison, so a null argument throws
	 * NullPointerException; only exactly Double.MIN_VALUE is skipped.
	 */
	public void setLongitude(Double longitude) {
		if (longitude != Double.MIN_VALUE) {
			this.longitude = longitude;
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		if (latitude != Double.MIN_VALUE) {
			this.latitude = latitude;
		}
	}

	public Double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/**
	 * Example: 12 is stored as 12.0, while Integer.MIN_VALUE leaves the field unchanged.
	 */
	public void setHorizontalAccuracy(Integer horizontalAccuracy) {
		if (horizontalAccuracy != Integer.MIN_VALUE) {
			this.horizontalAccuracy = Double.valueOf(horizontalAccuracy.intValue());
		}
	}

	/**
	 * The Double is unboxed and compared with Integer.MIN_VALUE widened to -2147483648.0, so the
	 * Double and Integer overloads skip the same number.
	 */
	public void setHorizontalAccuracy(Double horizontalAccuracy) {
		if (horizontalAccuracy != Integer.MIN_VALUE) {
			this.horizontalAccuracy = horizontalAccuracy;
		}
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Integer altitude) {
		if (altitude != Integer.MIN_VALUE) {
			this.altitude = Double.valueOf(altitude.intValue());
		}
	}

	public void setAltitude(Double altitude) {
		if (altitude != Integer.MIN_VALUE) {
			this.altitude = altitude;
		}
	}

	public Double getAltitudeAccuracy() {
		return altitudeAccuracy;
	}

	public void setAltitudeAccuracy(Integer altitudeAccuracy) {
		if (altitudeAccuracy != Integer.MIN_VALUE) {
			this.altitudeAccuracy = Double.valueOf(altitudeAccuracy.intValue());
		}
	}

	public void setAltitudeAccuracy(Double altitudeAccuracy) {
		if (altitudeAccuracy != Integer.MIN_VALUE) {
			this.altitudeAccuracy = altitudeAccuracy;
		}
	}

	public Double getHeading() {
		return heading;
	}

	public void setHeading(Double heading) {
		if (heading != Double.MIN_VALUE) {
			this.heading = heading;
		}
	}

	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		if (speed != Integer.MIN_VALUE) {
			this.speed = Double.valueOf(speed.intValue());
		}
	}

	public void setSpeed(Double speed) {
		if (speed != Integer.MIN_VALUE) {
			this.speed = speed;
		}
	}

	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Long.MIN_VALUE is the sentinel here, matching the field's Long type.
	 */
	public void setTimestamp(Long timestamp) {
		if (timestamp != Long.MIN_VALUE) {
			this.timestamp = timestamp;
		}
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		if (statusCode != Integer.MIN_VALUE) {
			this.statusCode = statusCode;
		}
	}

	/**
	 * Hashes reflectively the same fields that equals compares, so equal locations give equal hash
	 * codes.
	 */
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * Equal only when every field matches, with two nulls counting as a match; a location with a
	 * field unset differs from one holding a value there.
	 */
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
