package com.dorrorio.two.dto;

import java.io.Serializable;

/**
 * A channel's location. This app reads none of it, so it has no fields.
 */
public class LocationDto implements Serializable {
}
