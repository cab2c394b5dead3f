/*
 * An empty support-library Fragment subclass adding no behaviour.
 */
package com.garrobex.xutils3lib.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
