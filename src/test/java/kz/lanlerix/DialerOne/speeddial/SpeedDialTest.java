package kz.lanlerix.DialerOne.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils.SpeedDialItem;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

	@Test
	public void utilsFindAnEntryByItsNumberAndKeepOneRowPerNumber() {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver cr = context.getContentResolver();
		assertEquals(1, SpeedDialUtils.getNextSpeedDialNum(cr));
		SpeedDialUtils.saveSpeedDial(context, new SpeedDialItem("Ann", "555", 3, 7, 0), true);
		assertEquals("Saved as speed dial 3.", ShadowToast.getTextOfLatestToast());
		SpeedDialUtils.saveSpeedDial(context, new SpeedDialItem("Bob", "777", 3, 8, 0), true);
		SpeedDialItem found = SpeedDialUtils.findSpeedDialItem(cr, 3);
		assertEquals("Bob", found.contactName);
		assertEquals("777", found.phoneNumber);
		assertEquals(8, found.contactID);
		assertNull(SpeedDialUtils.findSpeedDialItem(cr, 4));
		assertEquals(4, SpeedDialUtils.getNextSpeedDialNum(cr));
		SpeedDialUtils.deleteSpeedDialItem(cr, found.id);
		assertNull(SpeedDialUtils.getLastSpeedDialItem(cr));
	}
}
