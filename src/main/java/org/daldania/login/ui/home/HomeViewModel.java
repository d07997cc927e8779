/*
 * Declares an empty ViewModel for the home screen that holds no state.
 */
package org.daldania.login.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
