package com.prirorix.mobile;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SeleccionRuta extends SherlockFragmentActivity {
}
