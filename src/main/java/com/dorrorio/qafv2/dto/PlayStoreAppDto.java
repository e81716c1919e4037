package com.dorrorio.qafv2.dto;

import java.io.Serializable;

/**
 * The store's app info. Nothing reads its fields yet, so it has none.
 */
public class PlayStoreAppDto implements Serializable {
}
