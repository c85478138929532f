package co.briberix.pockets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void companyThenEmployeeLoginOpensTheMainMenu() {
        MainAct main = Session.login();
        System.out.print(Ui.screen(main));
        assertEquals("1", ((MyApp) main.getApplication()).getEmpCode());
    }
}
