package nl.brileto.designtest

import androidx.appcompat.app.AppCompatActivity

import nl.brileto.designtest.utilities.DialogManager

abstract class BaseActivity: AppCompatActivity() {
    // Base class for behaviour shared by all activities.
    override fun onStop() {
        super.onStop()
        // Dialogs tied to this activity are dismissed whenever it stops.
        DialogManager.dismissFromActivity(this)
    }
}
