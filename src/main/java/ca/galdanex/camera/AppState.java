/*
 * Holds the camera and gallery app's shared state: the static fields are shared by every caller,
 * and the instance fields belong to the one object that getInstance creates lazily. getInstance
 * runs initState once, which sets up four page stacks and resets the nine slots and the flags.
 * pushPage, peekPage, popPage and back2Top all work on the stack chosen by sortMode. pushPage and
 * popPage also keep two tables in step, one from a counter index to the page and one from the page
 * back to its index. Call getInstance before any page method, because stacks stays empty until
 * initState fills it.
 */
package ca.galdanex.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import org.java_websocket.util.Base64;

public class AppState {

	/**
	 * Stays null until the first getInstance call creates the object and runs initState.
	 */
	private static AppState instance = null;
	
	/**
	 * A single 32-byte buffer that newRandomBytes refills in place and getRandomBytes returns, so
	 * every caller holds the same array and a later refill changes what earlier callers see.
	 */
	static byte[] randomBytes = new byte[32];
	
	/**
	 * Read and written under the class lock by getSessionId and setSessionId; while it is empty,
	 * getSessionId returns emailId instead.
	 */
	protected static volatile String sessionId = ""; 

	private static boolean flagK = true;
	private static int storageMode = 1;
	
	protected static int sizeC = 4;
	protected static int sizeD = 2;
	protected static String minDate = "1900-01-01";
	protected static String maxDate = "2200-01-01";
	public static int inviteLanguageIndex = -1;

	public static int verificationAttempts = 0;
	/**
	 * All four sides start at -1 until setRect runs, so hasLeftMargin reports false by default.
	 */
	private static Rect rect = new Rect(-1, -1, -1, -1);
	private static boolean faceDetectionPending = false;
	
	protected static int iValue = 1;
	protected static int photoViewMode = 5;
	
	/**
	 * These three arrays form nine slots, indexed 0 to 8, which initState fills. setM, setL,
	 * getMValue and getLString index them with no range check, so any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static int[] slotInts = new int[9];
	protected static String[] slotStrings = new String[9];
	protected static int[] slotCounts = new int[9];
	protected static int maximumPhotos = 0;


	protected static boolean flagO = false;
	protected static String storageDir = Environment.getExternalStorageDirectory().toString()+"/BICDroidFolder";
	protected static boolean flagU = true;
	protected static boolean flagV = false;
	
	protected static ArrayList listW = new ArrayList();
	protected static ArrayList listX = new ArrayList();
	protected static ArrayList listY = new ArrayList();
	protected static Hashtable tableZ = new Hashtable();
	protected static Hashtable tableA = new Hashtable();
	protected static ArrayList photoPaths = new ArrayList();
	protected static ArrayList photoIds = new ArrayList();
	 
	/**
	 * This is the index pushPage hands to the next page; incrementPageCounter wraps it to 0 once
	 * it reaches Integer.MAX_VALUE.
	 */
	public static int pageCounter = 0;

	/**
	 * pageByIndex and indexByPage mirror each other: pushPage adds one entry to each, and popPage
	 * removes both, looking up the index through indexByPage.
	 */
	public static final Hashtable pageByIndex = new Hashtable();
	public static final Hashtable indexByPage = new Hashtable();
	public static int phoneVerificationCode = -1;

	
	public static int modeIndex = 0;
	protected static int stackSize = 0;
	
	/**
	 * buildKey Base64-encodes keyPrefix and keySuffix separately and then joins the results; setAk
	 * and setAj replace them.
	 */
	protected static String keySuffix = "1";
	protected static String keyPrefix = " ";

	protected static String amText = "";
	protected static String anText = "";
	protected static String aoText = "";
	protected static String apText = "";
	protected static String emailId = "";
    protected static String userName = "";
    protected static String normalHashedPassword = "";
	protected static String loginHashedPassword = "";
	protected static String auText = "";
	protected static String avText = "";
	protected static String awText = "";
	protected static String axText = "";
	protected static int ayIndex = 0;
	protected static int sortMode = 2;
	
	private static Boolean bmValue = false;
	
	protected static boolean flagUState = false;
	
	/**
	 * Stays null until setAoList runs, and both getAoValue and setOptionFlag dereference it.
	 */
	private static ArrayList optionFlags;
	private static boolean flagL = false;
	private static boolean flagM = false;

	public static String inviterName = "";
	public static String iAmText = "";
	public static String pathR = "";
	public static String inviteMessage = "";
	public static int stateS = -1;
	public static long timestamp = -1;
	
	public static boolean selectionHintsShown = false;
	public static boolean albumPickMode = false;
	public static boolean flagThree = false;
	public static boolean flagFour = false;
	public static boolean flagFive = false;
	public static boolean flagSix = false;
	public static boolean flagSeven = true;
	public static boolean flagEight = true;
	public static boolean flagNine = true;
	public static boolean flagTen = false;
	
	/**
	 * initState adds four Stack objects here, and sortMode selects which one the page methods use,
	 * so sortMode must be 0 to 3.
	 */
	public static ArrayList stacks = new ArrayList();


	static String newPassword = "";
	static int profilePhotoStatus = 0;
	protected static String aeText = "";
	
	protected static long aiValue = 0;
	/**
	 * At -1 or 0 this disables the time check in isExpired; only a positive value set through
	 * setBl enables it.
	 */
	private static long blValue = -1;
	private static String loginEmail = "";
	private static String loginPassword = "";
	private static boolean flagBk = false;
	public static Stack defaultStack = new Stack();
	
	private Bitmap bitmap;
	protected String pText = "";
	protected String qText = "";
	protected String rText = "";
	protected int selectedCount = 0;
	protected String gText;
	protected ArrayList selectedItems = new ArrayList();
	
	protected ArrayList selectedPaths = new ArrayList();
	protected int countF = 1;
	protected String hText;
	protected boolean syncRunning;
	protected int countJ = 0;
	protected String description;
	protected Drawable drawable;
	private List listBf = new ArrayList();
	
	private ArrayList selectedRecipients = new ArrayList();
	private int photoStartIndex = 0;
	protected String alText = "1970-01-01 00:00:00";

	
	String profilePhotoPath = "";
	boolean flagA = false;
	
	String aBText = "";
	

	protected boolean hintsShown = false;
	private int pageMode;
	private int photoDialogMode;
	private float imageScale;
	private float tapX;
	private float tapY;
	private float translateX;
	private float translateY;
	
	private int flashSetting = 0;
	private boolean flagBo = false;

	private ArrayList listBp = new ArrayList();
	private Bitmap previewBitmap = null;
	
	private boolean multiSelect = false;
	
	private ArrayList tempShareFiles = new ArrayList();
	/**
	 * The set setters lock the old set and then swap the reference, while the add methods lock the
	 * set that is current at the time of the call.
	 */
	private Set faceNames = new HashSet();
	private Set locationNames = new HashSet();
	private Set eventNames = new HashSet();
	
	private AppState() {
	}
	
	// strips the last extension from a file name
	public static String stripExtension(String str) {
		 // The regex removes the final dot and the non-dot characters after it, but only at the
		 // end of the name. "a.b.jpg" becomes "a.b", "name" and "name." stay unchanged, and
		 // ".profile" becomes "".
		 return str.replaceFirst("[.][^.]+$", "");
	}
	
	/**
	 * Puts these flags and flagUState back to their declared defaults; flagNine and flagTen are
	 * left as they are.
	 */
	public static void resetFlags() {
		selectionHintsShown = false;
		albumPickMode = false;
		flagThree = false;
		flagFour = false;
		flagFive = false;
		flagSix = false;
		flagSeven = true;
		flagEight = true;
		flagUState = false;
	}
	
	/**
	 * Pushes onto the stack chosen by sortMode, which must be 0 to 3. getInstance must have run
	 * first, or stacks is empty. Returns the counter value from before the increment.
	 */
	public static int pushPage(PageItem pageItem) {
		((Stack)stacks.get(AppState.sortMode)).push(pageItem);
		// Example: with pageCounter at 7, the page is stored under 7 in both tables, 7 is returned
		// and the counter moves to 8.
		AppState.pageByIndex.put(Integer.valueOf(AppState.pageCounter), pageItem);
		AppState.indexByPage.put(pageItem, Integer.valueOf(AppState.pageCounter));
		int pageIndex = AppState.pageCounter;
		AppState.incrementPageCounter();
		return pageIndex;
		
	}
	
	/**
	 * Synchronized on the class, just like getSessionId, so the two methods exclude each other.
	 */
	public static synchronized void setSessionId(String sid) {
	  sessionId = sid;
	}
	
	/**
	 * initState runs only when the instance is first created; it appends four stacks, so running
	 * it again would leave extra stacks in the list.
	 */
	public static AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
			initState();
		}
		return instance;
		
	}
	/**
	 * photoViewMode becomes 0 here, replacing its declared 5. The nine slots get 0, a single space and 0.
	 */
	private static void initState() {
		// The stack size is set to 100 before the other fields are reset.
		AppState.setStackSize(100);
		iValue = 1;
		photoViewMode = 0;
		for (int i =0; i< 9; i++) {
		  slotInts[i] = 0;
		  slotStrings[i] = " ";
		  slotCounts[i] = 0;
		}
		flagUState = false;
		// four page stacks, the current one is selected by sortMode
        stacks.add(new Stack());
        stacks.add(new Stack());
        stacks.add(new Stack());
        stacks.add(new Stack());
		resetFlags();
		
	}
	/**
	 * Draws a random long plus one and splits bits 0 to 59 into five 12-bit groups, drawing again
	 * until all five groups differ. The top 4 bits are never compared. Example: a value whose
	 * lowest two groups are both 1 fails the test and is redrawn.
	 */
	public static long generateUniqueId() {
		Random secRand = new Random();
		long secId = secRand.nextLong()+1;
		boolean repeated = true;
		while (repeated) {
			int appendix1 = (int)(secId & 0xFFF);
			int appendix2 =  (int)((secId >> 12) & 0xFFF);
			int appendix3 =  (int)((secId >> 24) & 0xFFF);
			int appendix4 = (int)((secId >> 36) & 0xFFF);
			int appendix5 = (int)((secId >> 48) & 0xFFF);
			// The ten comparisons cover every pair among the five groups.
			if ((appendix1 != appendix2) && (appendix1 != appendix3) && (appendix1 != appendix4)
					&& (appendix1 != appendix5) && (appendix2 != appendix3) && (appendix2 != appendix4)
					&& (appendix2 != appendix5) && (appendix3 != appendix4) && (appendix3 != appendix5)
					&& (appendix4 != appendix5)) {
				repeated = false;
			}
			else {
				secId = secRand.nextLong()+1;
			}
		}
		return secId;
	}
	/**
	 * An empty session id falls back to emailId.
	 */
	public static synchronized String getSessionId() {
	  if (sessionId.isEmpty())
	    return AppState.emailId;
	  return sessionId;
	}
	
	public static void setStackSize(int size) {
		stackSize = size;	
	}
	
	/**
	 * Wraps to 0 instead of overflowing, so after Integer.MAX_VALUE the indexes handed out start
	 * again from 0.
	 */
	public static void incrementPageCounter() {
		if (pageCounter < Integer.MAX_VALUE) {
			pageCounter++;
		} else {
			pageCounter = 0;
		}

	}
	
	/**
	 * Throws EmptyStackException when the current stack is empty.
	 */
	public static PageItem peekPage() {
		return (PageItem)((Stack)stacks.get(sortMode)).peek();
	}
	
	/**
	 * Pops every page of the current stack.
	 */
	public static void back2Top() {
		// The loop ends because each popPage removes one page while the size is positive.
		while (getPageStack().size() > 0)
			popPage();
	}

	public static Stack getPageStack() {
	  return (Stack)stacks.get(sortMode);
	}
	
	/**
	 * An empty stack is ignored. Every page on the stack must have come through pushPage: one
	 * pushed straight onto getPageStack has no entry in indexByPage, so unboxing the null lookup
	 * throws NullPointerException.
	 */
	public static void popPage() {
		if (((Stack)stacks.get(sortMode)).size() > 0) {
			PageItem pageItem = (PageItem)((Stack)stacks.get(sortMode)).peek();
			int pageIndex = ((Integer)AppState.indexByPage.get(pageItem)).intValue();
			AppState.pageByIndex.remove(Integer.valueOf(pageIndex));
			AppState.indexByPage.remove(pageItem);
			((Stack)stacks.get(sortMode)).pop();

		}

	}
	public String getDescription() {
		return description;
	}
	
	public boolean isSyncRunning() {
		return syncRunning;
	}
	
	public ArrayList getSelectedItems() {
		return selectedItems;
	}
	
	public ArrayList getSelectedPaths() {
		 return selectedPaths;
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}

	public int getCountJ() {
		return countJ;
	}

	public boolean isFlagO() {
		return flagO;
	}

	public boolean isFlagU() {
		return flagUState;
	}
	
	public void clearPhotoPaths() {
		photoPaths.clear();
	}
	
	public ArrayList getPhotoPaths() {
		return photoPaths;
	}
	
	public void clearPhotoIds() {
		photoIds.clear();
	}
	
	public ArrayList getPhotoIds() {
		return photoIds;
	}
	
	
	
	
	
	/**
	 * Encodes prefix and suffix separately, using the platform charset for getBytes, then cuts the
	 * joined string to at most 128 characters. With the defaults " " and "1" this gives "IA==" +
	 * "MQ==" = "IA==MQ==".
	 */
	public String buildKey() {
		 String prefix = Base64.encodeBytes(keyPrefix.getBytes());
		 String suffix = Base64.encodeBytes(keySuffix.getBytes());
		 String key = prefix + suffix;
		 if (key.length() > 128)
			 return key.substring(0,128);
		 return key;
	}
	
	/**
	 * Gives the same text as the first part of buildKey, before any truncation.
	 */
	public String encodeKeyPart() {
		return Base64.encodeBytes(keyPrefix.getBytes());
	}
	
	public String getTimestamp() {
		return alText;
	}
	
	public String getProfilePhotoPath() {
		return profilePhotoPath; 
	}

	public String getApValue() {
		return apText;
	}
	public String getEmailId() {
		return emailId;
	}
	
	public String getAuValue() {
		return auText;
	}

	public String getUserName() {
		return userName;
	}

	public String getNormalHashedPassword() {
		return normalHashedPassword;
	}

	public String getLoginHashedPassword() {
		return loginHashedPassword;
	}
	
	public String getAbValue() {
		return aBText;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public int getProfilePhotoStatus() {
		return profilePhotoStatus;
	}
	
	
	public void setImageScale(float xValue) {
		imageScale = xValue;
	}
	
	public void setTapPoint(float flo, float flo2) {
		tapX = flo;
		tapY = flo2;
	}

	public void setStorageMode(int i) {
		storageMode = i;
	}

	/**
	 * Index i must be 0 to 8, one of the nine slots.
	 */
	public void setM(int i, int j) {
		slotCounts[i] = j;
	}
	/**
	 * The arguments run left, right, top, bottom, which is not the order of the Rect constructor
	 * (left, top, right, bottom).
	 */
	public void setRect(int i, int j, int k, int l) {
		AppState.rect.left = i;
		AppState.rect.right = j;
		AppState.rect.top = k;
		AppState.rect.bottom = l;
	}
	public void setL(int i, String j) {
		slotStrings[i] = j;
	}
	/**
	 * Needs setAoList to have run first, and i must be below the count it was given.
	 */
	public void setOptionFlag(int i, boolean j) {
		optionFlags.set(i, j);
	}
	public void setBl(long i) {
        blValue  = i;  
	}

	public void setBitmap(Bitmap theBitmap) {
		bitmap = theBitmap;
	}
    
    public synchronized void setBm(Boolean bool) {
    	bmValue = bool;
    }
    
    
    
	public void setSelectedItems(ArrayList list) {
		selectedItems = list;
	}

	public void setFaceNames(Set set) {
		 synchronized (faceNames) {
				faceNames = set;
			}
	}
	public void setFlagL(boolean isFlagL) {
		flagL = isFlagL;
	}
	
  /**
   * Makes a new SecureRandom on each call and overwrites the shared static buffer, so the returned
   * array is the same object getRandomBytes returns.
   */
  public byte[] newRandomBytes() {
    SecureRandom randomGen = new SecureRandom();
    randomGen.nextBytes(randomBytes);
    return randomBytes;
  }

  public boolean isHintsShown() {
		return hintsShown;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}

	public int getSortMode() {
		return sortMode;
	}
	
	public String getLoginEmail() {
		return loginEmail;
	}

	public String getLoginPassword() {
		return loginPassword;
	}
	

	public synchronized Boolean getBm() {
		return bmValue;
	}
	/**
	 * The lock covers only the return; the caller gets the live list and holds no lock while using
	 * it.
	 */
	public ArrayList getListW() {
		 synchronized (listW) {
			 return listW;
		 }
	 }
	 public ArrayList getListX() {
		 synchronized (listX) {
			 return listX;
		 }
	 }
	 public ArrayList getListY() {
		 synchronized (listY) {
			 return listY;
		 }
	 }
	 public Hashtable getTableZ() {
		return tableZ;
	 }
	 
	 public int getIValue() {
		 return iValue;
	 }

	/**
	 * The type of the photos the gallery shows: 2, under which the camera and the cloud sync
	 * register their (.bdq) photos, and the photo table's default.
	 */
	public int getPhotoType() {
		return 2;
	}
	 
	 public int getPhotoViewMode() {
		 return photoViewMode;
	 }
	 
	 public int getMaximumPhotos() {
		 return maximumPhotos;
	 }
	 
	 public int getFlashSetting() {
		 return flashSetting;
	 }
		
	 public boolean isFlagBo() {
		 return flagBo;
	 }	

	 
	 public void clearListBp() {
		 listBp.clear();
	 }

	public void setImageTranslation(float flo, float flo2) {
		translateX = flo;
		translateY = flo2;
	}

    /**
     * Clears the previous list, which also empties it for anyone still holding that reference,
     * then builds a new one with aInt false entries. Zero or a negative count gives an empty list.
     */
    public void setAoList(int aInt) {
    	if (optionFlags != null)
      optionFlags.clear();
    	optionFlags = new ArrayList();
      for (int i = 1; i<= aInt; ++i)
        optionFlags.add(false);
    }
	
  public void addTempShareFile(String s) {
    tempShareFiles.add(s);
  }

	public void setSelectedPaths(ArrayList list) {
		selectedPaths = list;
	}

	public void setLocationNames(Set set) {
		 synchronized (locationNames) {
			 locationNames = set;
		}
	}

	public void setFlagM(boolean isFlagM) {
		flagM = isFlagM;
	}


  /**
   * Returns true when blValue is positive and blValue + expireTime is earlier than now in
   * milliseconds, or whenever flagBk is set. Example: blValue 1000 and expireTime 500 against a
   * current time of 2000 gives true.
   */
  public boolean isExpired(long expireTime) {
    if (blValue > 0 && (blValue + expireTime) < (new Date().getTime()))
      return true;
    
    if (flagBk) {
      return true;
    }
    return false;
  }
  
  public byte[] getRandomBytes() {
    return randomBytes;
  }
	
	public void setPageMode(int param) {
		pageMode = param;
	}

	public void addLocationName(String s) {
		synchronized (locationNames) {
			locationNames.add(s);
		}
	}

	public void setListWRef(ArrayList list) {
		synchronized (listW) {
            listW = list;
		}	
	}

	public void setEventNames(Set set2) {
		 synchronized (eventNames) {
			     eventNames = set2;
		 }
	}

	public void setFaceDetectionPending(boolean b) {
		faceDetectionPending = b;
	}
	
	public void setPhotoDialogMode(int ayParam) {
		photoDialogMode = ayParam;
	}

	public void addEventName(String s) {
		synchronized (eventNames) {
			eventNames.add(s);
		}
	}

	public void setListXRef(ArrayList list) {
		synchronized (listX) {
			listX = list;
		}
	}

	public void setMultiSelect(boolean b) {
		multiSelect = b;
	}

	public int getStorageMode() {
		return storageMode;
	}
	/**
	 * Skips strings already present, as judged by equals, so the list holds no duplicates.
	 */
	public void addSelectedRecipient(String s) {
		if (!selectedRecipients.contains(s))
			selectedRecipients.add(s);
	}

	public void setListY(ArrayList list) {
		synchronized (listY) {
			listY = list;
		}		
	}
	
	public void setSyncRunning(boolean b) {
		syncRunning = b;
	}

	/**
	 * An empty list returns false for any index. Otherwise the index must be below the list size,
	 * or ArrayList throws.
	 */
	public boolean getAoValue(int index) {
           if (optionFlags.size() == 0)
        	   return false;
            return ((Boolean)optionFlags.get(index)).booleanValue();
	}

	public Rect getRect() {
		return rect;
	}

	public void setPhotoStartIndex(int i) {
		photoStartIndex  = i;
	}

	public int getPhotoStartIndex() {
		return photoStartIndex;
	}
	public void setK(String s) {
		description = s;
	}

	public void setFlagK(boolean b) {
		flagK = b;
	}
	public void setSelectedCount(int i) {
		selectedCount = i;
	}
	
	public void setG(String s) {
		gText = s;
	}

	public void setO(boolean b) {
		flagO = b;
	}

	/**
	 * Both the default left of -1 and a left of 0 count as no margin.
	 */
	public boolean hasLeftMargin() {
		if (rect.left > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setJ(int i) {
		countJ  = i;
	}

	public void setH(String s) {
		hText = s;
	}

	public void setFlagA(boolean b) {
		flagA = b;
	}	
	
	public boolean isFaceDetectionPending() {
		return faceDetectionPending;
	}

	public boolean isFlagK() {
		return flagK;
	}

	public void addPhotoId(int i) {
        photoIds.add(i);
	}
	public void setP(String s) {
		pText = s;
	}

	public void setHintsShown(boolean b) {
		hintsShown = b;
		
	}
	public boolean isMultiSelect() {
		return multiSelect;
	}

	public ArrayList getTempShareFiles() {
		return tempShareFiles;
	}
	
	public void setQ(String s) {
		qText = s;
	}

	public void setFlagBk(boolean b) {
		flagBk = b;
	}
	public void clearTempShareFiles() {
		
	  tempShareFiles.clear();
	}
	
	public void setProfilePhotoStatus(int aValue) {
		profilePhotoStatus = aValue;
	}
	
	public void setR(String s) {
		rText = s;
	}

	public void setFlagU(boolean b) {
		flagU = b;
	}
	
	public Set getFaceNames() {
		 synchronized (faceNames) {
				 return faceNames;
		}
	}
	
	public void setSortMode(int aValue) {
		sortMode = aValue;
	}


	public void addPhotoPath(String s) {
		photoPaths.add(s);		
	}

	public void setFlagV(boolean b) {
		flagV = b;
	}
	
	public String getLString(int i) {
	  return slotStrings[i];
	}
	
	public Set getLocationNames() {
		 synchronized (locationNames) {
				 return locationNames;
		}
	}
	
	/**
	 * new String(s) makes a separate copy, and s must not be null.
	 */
	public void setAj(String s) {
		keySuffix = new String(s);
	}


	public void setFlagBo(boolean b) {
		flagBo = b;
	}

	public int getMValue(int aValue) {
		return slotCounts[aValue];
	}

	public Set getEventNames() {
		 synchronized (eventNames) {
				 return eventNames;
		}
	}
	public void setAk(String s) {
		keyPrefix = new String(s);
	}



	public int getPageMode() {
		return pageMode;
	}



	public void setPhotoViewMode(int i) {
		photoViewMode = i;
	}



	public void setAl(String s) {
		alText = new String(s);
	}



	public int getPhotoDialogMode() {
		return photoDialogMode;
	}


	public void setFlashSetting(int i) {
		flashSetting  = i;
	}

	public void setProfilePhotoPath(String s) {
		profilePhotoPath = s;
	}



	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setAp(String s) {
		apText = new String(s);
	}



	public float getImageScale() {
		return imageScale;
	}

	public void setEmailId(String s) {
		emailId = new String(s);
	}



	/**
	 * Returns a fresh two-element array on each call, so callers can change it without touching
	 * the stored point.
	 */
	public float[] getTapPoint() {
		float[] floats = new float[2];
		floats[0] = tapX;
		floats[1] = tapY;
		return floats;
	}



	public void setUserName(String s) {
		userName = new String(s);
	}



	/**
	 * Also a fresh array each time, holding x at index 0 and y at index 1.
	 */
	public float[] getImageTranslation() {
		float[] floats = new float[2];
		floats[0] = translateX;
		floats[1] = translateY;
		return floats;
	}

	public void setNormalHashedPassword(String s) {
		normalHashedPassword = new String(s);
	}


	public void setLoginHashedPassword(String s) {
		loginHashedPassword = new String(s);
	}


	public void setAb(String s) {
		aBText = s;
	}

	public void setNewPassword(String s) {
		newPassword = s;
	}

	public void setLoginEmail(String s) {
		loginEmail = s;
	}


	public void clearSelectedRecipients() {
		selectedRecipients.clear();	
	}
	public void setLoginPassword(String s) {
		loginPassword = s;
	}


	public ArrayList getSelectedRecipients() {
		return selectedRecipients;
	}


	public void addToListBp(String s) {
		listBp.add(s);
	}



}
