package com.dorrorio.two.dto;

import java.io.Serializable;

/**
 * Request body of the location query. This app sends none yet, so it has no fields.
 */
public class CoordinateDto implements Serializable {
}
