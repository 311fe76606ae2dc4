/*
 * Hosts the app's screens: onCreate only sets activity_main, whose container view the tests swap
 * fragments into.
 */
package app.soldaria.connect

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Shows FirstFragment through the FragmentContainerView of activity_main. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
