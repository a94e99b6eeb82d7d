package com.taldania.utils.memdb;

/**
 * Values of the coordinate column type (two floats per row, latitude then longitude). The column
 * itself is read by {@link com.taldania.utils.newmemdb.CoordinateColumn}.
 */
public final class CoordinateColumn {

    /**
     * A latitude and longitude in degrees; either may be NaN when the document holds no position.
     */
    public static class Coordinate {
        private final float latitude;
        private final float longitude;

        public Coordinate(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * May be NaN; test with Float.isNaN, since NaN equals nothing, itself included.
         */
        public float getLatitude() {
            return latitude;
        }

        public float getLongitude() {
            return longitude;
        }
    }

    /**
     * Only a holder of the Coordinate type; never instantiated.
     */
    private CoordinateColumn() {
    }
}
