/*
 * Checks CommonFunction's parsing rules on fixed inputs: server names that map to addresses at
 * login, saving a map bitmap into a folder, and how the bed, alert and system alert JSON parsers
 * treat bad or partial input.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the login and the pushed lines rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {
    @Test
    public void serverNamesMapToTheirAddressesAndOtherTextIsKept() {
        // Known names match after trimming and ignoring case, so " MWG3 " maps the same way as a
        // plain name.
        assertEquals("10.0.0.152", CommonFunction.getRealLoginIP(" MWG3 "));
        assertEquals("10.0.0.174", CommonFunction.getRealLoginIP("mwg25"));
        // Any other text, including a similar name or an address with a trailing space, comes back
        // unchanged and untrimmed.
        assertEquals("mwg26", CommonFunction.getRealLoginIP("mwg26"));
        assertEquals("127.0.0.5 ", CommonFunction.getRealLoginIP("127.0.0.5 "));
        // Input that is only blanks trims down to "".
        assertEquals("", CommonFunction.getRealLoginIP("   "));
    }

    @Test
    public void aMapBitmapIsSavedInsideItsFolderWithOrWithoutTheEndingSlash() throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map_bitmap");
        folder.mkdirs();
        // The folder path is passed without an ending slash, and the file must still land inside
        // the folder, not next to it.
        CommonFunction.saveBitmap(folder.getPath(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "map_1_1F.png");
        assertTrue(new File(folder, "map_1_1F.png").isFile());
    }

    @Test
    public void aBadBedEndsTheBedListAndAMissingKeyEndsAnAlert() {
        String bed = "{\"id\":\"%d\",\"resident\":\"R\",\"x\":\"1\",\"y\":\"2\",\"status\":\"4\",\"priority\":\"0\",\"siteId\":\"1\",\"zoneId\":\"11\"}";
        // The second entry lacks most keys. Parsing stops there, so the third, valid bed is
        // dropped too and only bed 1 is returned.
        List<BedsApi> beds = CommonFunction.showBedsApiJSON("[" + String.format(bed, 1) + ",{\"id\":\"2\"}," + String.format(bed, 3) + "]");
        assertEquals(1, beds.size());
        assertEquals("1", beds.get(0).id);
        // Text that is not JSON gives an empty list instead of an exception.
        assertEquals(0, CommonFunction.showBedsApiJSON("<!DOCTYPE html>").size());

        // For this input the parser fills alert and status, while bed and zone_id stay "".
        BedsAlert alert = CommonFunction.showAlertJSONMap("{\"alert\":\"Bed exit\",\"status\":\"5\",\"bed\":\"1\",\"site_id\":\"1\",\"zone_id\":\"11\"}");
        assertEquals("Bed exit", alert.alert);
        assertEquals("5", alert.status);
        assertEquals("", alert.bed);
        assertEquals("", alert.zone_id);

        SystemAlert sys = CommonFunction.showAlertJSONSystem("{\"system_alert\":\"Panic\",\"status\":\"7\",\"group_id\":\"3\"}");
        // All three system alert fields come back as the strings given in the JSON.
        assertEquals("Panic 7 3", sys.system_alert + " " + sys.status + " " + sys.group_id);
    }
}
