/*
 * Both shadows add no @Implementation methods, so TabHost keeps only the ViewGroup shadowing
 * inherited from ShadowViewGroup, and TabSpec is not shadowed at all.
 */
package com.prilatia.checkcosmetics

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Robolectric's own TabHost shadow fakes the tabs (their views sit outside the TabWidget, so taps
 * on them do nothing); these empty shadows, named in robolectric.properties, let the framework's
 * real TabHost run.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
