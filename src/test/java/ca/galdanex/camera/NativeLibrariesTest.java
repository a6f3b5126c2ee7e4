package ca.galdanex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;


import ca.galdanex.camera.request.UpdatePhotoTypeRequest;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.ShareSyncTask;
import ca.galdanex.sync.SyncUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NativeLibrariesTest {

	@After
	public void logOut() {
		SyncUtils.clearKeys();
		SyncUtils.accountId = null;
		SyncUtils.appContext = null;
		SyncUtils.loginHash = null;
	}

	/** Sets the photo type through DBService, as UpdatePhotoTypeOperation asks for it. */
	private static void setPhotoType(Context context, int id, int type) {
		new UpdatePhotoTypeRequest(context, new ArrayList<>(Arrays.asList(id)), type).send();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(DBService.class, intent).create().handleIntent();
	}

	/**
	 * The classes whose static blocks load the libraries initialise, and a photo made private
	 * (type 1) is encrypted to .pdp and comes back byte for byte when made public again.
	 */
	@Test
	public void photoEncryptsAndDecryptsBack() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		for (String name : new String[] {"GalleryActivity", "FullScreenViewActivity", "QSystem"})
			Class.forName("ca.galdanex.camera." + name, true, loader);

		Context context = RuntimeEnvironment.getApplication();
		AppState.getInstance().setUserName("me");
		AppState.getInstance().setAk("device-unique-id");
		PhotoDatabase db = new PhotoDatabase(context);
		File jpg = new File(context.getFilesDir(), "IMG_1.jpg");
		byte[] photo = new byte[3000];
		new Random(1).nextBytes(photo);
		Files.write(jpg.toPath(), photo);
		PhotoInfo info = new PhotoInfo();
		info.tableName = "me";
		info.photoName = jpg.getName();
		info.photoPath = jpg.getPath();
		info.takenTime = "2024-05-06 07:08:09";
		info.photoId = -1;
		info.groupId = 1;
		info.weakGroupId = 1;
		db.insertRecord(info);

		setPhotoType(context, 1, 1);
		File pdp = new File(context.getFilesDir(), "IMG_1.pdp");
		assertFalse(jpg.exists());
		byte[] encrypted = Files.readAllBytes(pdp.toPath());
		assertFalse(Arrays.equals(photo, Arrays.copyOfRange(encrypted, encrypted.length - photo.length, encrypted.length)));

		setPhotoType(context, 1, 0);
		assertFalse(pdp.exists());
		assertArrayEquals(photo, Files.readAllBytes(jpg.toPath()));
	}

	/**
	 * The QSystem pairs as the app joins them: keys from the verification code (SyncUtils.loadKeys)
	 * give the code back through the VCR recovery (VcrJobTask), a shared folder's x reaches both
	 * recipients (ShareSyncTask), and a key buffer stored encrypted reads back through
	 * decryptKeyFromDb.
	 */
	@Test
	public void qsystemPairsUndoEachOther() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", QSystem.sha256Hex("abc"));
		String dh = QSystem.loadDhParams(context);

		AppState.getInstance().setLoginHashedPassword("salt0");
		AppState.getInstance().setUserName("me@mail.example");
		AppState.getInstance().setEmailId("me@mail.example");
		AppState.getInstance().setAb("3479817589379857");
		SyncUtils.appContext = context;
		SyncUtils.accountId = "Code1";
		SyncUtils.loadKeys();
		byte[] xa = SyncUtils.getKeyA();
		byte[] xb = SyncUtils.getKeyB();

		// VCR: the server returns the cipher key ElGamal-encrypted to the job's public key.
		String[] vcrKeys = QSystem.elGamalGenerateKeyPair(dh);
		String[] beta0 = QSystem.elGamalEncrypt(vcrKeys[1], SyncUtils.cipherKey, dh);
		String cipherKey = QSystem.elGamalDecrypt(vcrKeys[0], beta0[0], beta0[1], dh);
		String[] parts = SyncUtils.keyBundle.split("[|]");
		byte[][] coneCtwo = QSystem.recoverConeCtwoFrom3Elements(parts[0], parts[1], cipherKey, dh);
		assertEquals("Code1", QSystem.getVCodefromConeCtwo(coneCtwo[0], coneCtwo[1], "salt0", "me@mail.example"));

		// Share: the owner (own cipher key) and a recipient recover the same x.
		ArrayList<String> keyStrings = ShareSyncTask.encryptEpsilonMu(new ArrayList<>(Arrays.asList(SyncUtils.cipherKey, vcrKeys[1])));
		String[] own = keyStrings.get(0).split("[|]");
		String[] other = keyStrings.get(1).split("[|]");
		String x = QSystem.genxfromepsilonmu(xa, own[0], own[1], dh);
		assertEquals(x, QSystem.elGamalDecrypt(vcrKeys[0], other[0], other[1], dh));

		// Key buffer: stored as ShareSyncTask stores it, read as the content keys are read.
		SyncUtils.loginHash = "loginhash";
		DatabaseHelper store = new DatabaseHelper(context);
		HashMap<String, String> vf = new HashMap<>();
		vf.put("VFNAME", "vf1");
		vf.put("OWNER", "me@mail.example");
		vf.put("ISFORMAL", "1");
		vf.put("DISPLAYNAME", "Trip");
		store.syncVfs(new ArrayList<>(Arrays.asList(vf)), new ArrayList<>(Arrays.asList(new ArrayList<>())),
				new String[] {"VFNAME", "OWNER", "ISFORMAL", "DISPLAYNAME"});
		byte[] keyBuf = QSystem.genKeyBuf(x, "vstring", dh);
		store.saveAesKey("vf1", "me@mail.example", QSystem.encryptKeyBuf(xa, xb, keyBuf, SyncUtils.loginHash));
		byte[] contentKey = QSystem.decryptKeyFromDb(store, "vf1", "me@mail.example", 7L);
		assertArrayEquals(QSystem.getKeyFromLongIndex(keyBuf, 32, 7L), contentKey);
		assertEquals(32, contentKey.length);
		assertFalse(Arrays.equals(contentKey, QSystem.getKeyFromLongIndex(keyBuf, 32, 8L)));
	}
}
