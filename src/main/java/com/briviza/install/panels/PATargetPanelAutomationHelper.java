/*
 * Inherits all automated target-path handling from TargetPanelAutomationHelper unchanged.
 */
package com.briviza.install.panels;

import com.izforge.izpack.panels.TargetPanelAutomationHelper;

public class PATargetPanelAutomationHelper extends TargetPanelAutomationHelper {

}
