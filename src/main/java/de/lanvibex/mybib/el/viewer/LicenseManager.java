/*
 * Keeps a licence key either in a user preference or in a file, checks a key's format against
 * built-in check letters, and asks the user to accept a named licence. The constructor used
 * decides where saveKey and loadKey go, and the preference location wins if both are set.
 */
package de.lanvibex.mybib.el.viewer;

import de.lanvibex.mybib.util.PreferencesStore;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.dialogs.LicenseDialog;
import de.lanvibex.mybib.cache.DialogHelper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseManager
{
	//
	//	static members
	//
	private static final Log LOG	= LogFactory.getLog(LicenseManager.class);

	
	//
	//	members
	//
	private String licenseName;
	private File keyFile	= null;
	private String prefsNode	= null;
	private String prefsKey		= null;
	
	
	//
	//
	//	constructor(s)
	//
	//
	public LicenseManager(File keyFile, String licenseName)
	{
		this.keyFile		= keyFile;		
		this.licenseName	= licenseName;		
	}

	/**
	 * Keys go to prefsKey under prefsNode, and keyFile stays null.
	 */
	public LicenseManager(String prefsNode, String licenseName, String prefsKey)
	{
		this.prefsNode		= prefsNode;		
		this.licenseName	= licenseName;		
		this.prefsKey		= prefsKey;		
	}

	public void saveKey(String key) throws IOException
	{
		if (prefsNode != null)
		{
			PreferencesStore.writeUserPref(prefsNode, prefsKey, key);
		}
		else if (keyFile != null)
		{			
			// The key is written as bytes in the platform default charset, and loadKey decodes it
			// with the same default.
			FileUtil.writeFile(keyFile, key.getBytes());
		}
		else
		{
			throw new IOException("missing key location");
		}
	}
	
	public String loadKey() throws IOException
	{
		if (prefsNode != null)
		{
			return PreferencesStore.readUserPref(prefsNode, prefsKey, "");
		}
		else if (keyFile != null)
		{			
			// A missing file counts as no key and gives "" instead of an exception.
			if (!keyFile.exists()) return "";
			
			return new String(FileUtil.readFile(keyFile));
		}
		else
		{
			throw new IOException("missing key location");
		}
	}
	
	
	//
	//	PUBLIC
	//
	public boolean isValidKey(String key)
	{
		// Assertions are often disabled, and then a null key fails at replaceAll with a
		// NullPointerException.
		assert key != null;
		
		key = key.replaceAll("-", "");
		
		boolean valid = true;
		int dim = 32;
		int sum = 0;
		
		// Dashes are removed first, so at least 20 other characters are needed; characters past
		// the twentieth are never checked.
		if(key.length()< dim - 12) 
		{
			return false;
		}
		
		// in each group of four characters the fourth is a check letter
		// derived from the running sum of the first three of all groups so far
		for(int i=0; i < (dim - 12) / 4; i++)
		{
			sum = sum + (byte) key.charAt(i * 4 + 0) +
						(byte) key.charAt(i * 4 + 1) +
						(byte) key.charAt(i * 4 + 2);;

			// Example with the groups "AAAD" then "AAAG": 'A' is 65, so the first sum is 195, 195
			// % 16 = 3 and 3 + 65 is 'D'; the sum carries on to 390, 390 % 16 = 6, which gives
			// 'G'. Because of &= all five groups are checked, even after a miss.
			valid &= (char) (sum % 16 + 65) == key.charAt(i * 4 + 3);
		}
		
		return valid;
	}
	
	public void checkLicense() throws Exception
	{
		// The check is on unless this setting is explicitly false.
		if (!Settings.getBoolean("el.viewer.license.check", true))
		{
			LOG.debug("el.viewer.license.check set to false, will not check program license");
			return;
		}

		if (!isAccepted(licenseName))
		{		
			LicenseDialog ld = new LicenseDialog(null, true, true);
			
			// Result 0 counts as acceptance; any other result ends in the exception below, which
			// callers must treat as a reason to stop.
			if (ld.getResult() == 0)
			{
				storeAcceptance(licenseName);
			}
			else
			{
				DialogHelper.showMessage(
					null, 
					Messages.getString("CViewer.licenserejectedprogramterminates"), 
					Messages.getString("CViewer.licenserejected"), 
					2);
				throw new Exception("user rejected license agreement");
			}
		}
	}
	
	
	//
	//	PRIVATE
	//
	private void storeAcceptance(String licenseName)
	{
		PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "license-" + licenseName, "true");
	}

	private boolean isAccepted(String licenseName)
	{
		// Any stored value other than exactly "true" counts as not accepted, so the dialog appears
		// again.
		return PreferencesStore.readUserPref("/lanvibex/mybib/el/viewer", "license-" + licenseName, "false").equals("true");
	}
}
