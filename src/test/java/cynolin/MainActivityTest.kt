package cynolin

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherActivityStartsAndHandsItsCreationToTheManagedSide() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val error = assertThrows(UnsatisfiedLinkError::class.java) { controller.create() }
        assert(error.message!!.contains("n_onCreate")) { error.message!! }
    }
}
