/*
 * Holds the fragment class and arguments that MainTabsAdapter uses to create one tab's page.
 */
package ca.galdanex.camera;

import android.os.Bundle;

final class TabInfo {
    final Class<?> fragmentClass;
    final Bundle args;

    TabInfo(Class<?> clss, Bundle args) {
	fragmentClass = clss;
	this.args = args;
    }
}
