/*
 * Stands in for the natives of TDMainConfig (the maker's native environment and base-graphic set-up, which
 * we cannot have): a plain device. Shadowing the class makes Robolectric instrument it, so registering the
 * native environment and initialising/releasing the base graphic do nothing.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import org.robolectric.annotation.Implements;

@Implements(TDMainConfig.class)
public class ShadowTDMainConfig {
}
