/*
 * Risk levels parsed from and written as lowercase strings; toString gives the same text fromValue
 * accepts, so each level round-trips.
 */
package com.mt.sensablecare.model;

public enum RiskLevel {
        R_LEVEL_1,
        R_LEVEL_2,
        R_LEVEL_3;

        public static RiskLevel fromValue(String riskValue) {
            // Null or any unrecognized text, such as r_level_4 or R_LEVEL_1 in upper case, falls
            // back to R_LEVEL_3.
            if (riskValue == null) {
                return R_LEVEL_3;
            }
            switch (riskValue) {
                case "r_level_1":
                    return R_LEVEL_1;
                case "r_level_2":
                    return R_LEVEL_2;
                case "r_level_3":
                    return R_LEVEL_3;
                default:
                    return R_LEVEL_3;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case R_LEVEL_1:
                    return "r_level_1";
                case R_LEVEL_2:
                    return "r_level_2";
                case R_LEVEL_3:
                    return "r_level_3";
                default:
                    return "";
            }
        }
    }
