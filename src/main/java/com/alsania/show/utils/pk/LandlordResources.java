/*
 * Supplies the drawable ids and sound descriptors for the landlord card-game overlay. The static
 * initializer pairs each type, tremble and claim icon with a LandlordSound and numbers the sounds
 * in insertion order. It also lists the prolusion and spring asset folders once, when the class
 * loads. Icon getters take 1-based or 0-based indexes depending on the group, and return 0 for an
 * index outside the array. The bitmap getters open the listed asset paths on demand. The flop,
 * prolusion and spring sounds are built on each call, with ids that follow the map's entries.
 */
package com.alsania.show.utils.pk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LandlordResources {
	/**
	 * Every sound path is this prefix plus a file name; the strings are only stored here, and no
	 * file is opened.
	 */
	private static String soundDir = "/assets/landlord/sound/";
	/**
	 * A LinkedHashMap keeps insertion order, and its keys are icon drawable ids, so a caller
	 * holding a type, tremble or claim icon id can look up the sound for that icon.
	 */
	public static HashMap<Integer, LandlordSound> soundsById = new LinkedHashMap<Integer, LandlordSound>();
	private static int[] countDigitIds = {
		R.drawable.landlord_count_00, R.drawable.landlord_count_01, R.drawable.landlord_count_02,
		R.drawable.landlord_count_03, R.drawable.landlord_count_04, R.drawable.landlord_count_05,
		R.drawable.landlord_count_06, R.drawable.landlord_count_07, R.drawable.landlord_count_08,
		R.drawable.landlord_count_09
	};

	private static int[] typeIconIds = {
		R.drawable.landlord_sequence, R.drawable.landlord_bomb, R.drawable.landlord_rocket,
		R.drawable.landlord_sequence_of_triplets, R.drawable.landlord_triplet_with_pair
	};
	/**
	 * Sound files and durations line up with typeIconIds by position; the tremble and claim arrays
	 * pair the same way.
	 */
	private static String[] typeSoundFiles = {
		"sequence.wav", "bomb.wav", "rocket.wav", 
		"sequenceOfTriplets.wav", "tripletWithPair.wav"
	}; 
	private static int[] typeSoundDurations = {
		925, 289, 971, 971, 925
	};
	
	private static int[] trembleIconIds = {
		R.drawable.landlord_tremble, R.drawable.landlord_victory_in_sight
	};
	
	private static String[] trembleSoundFiles = {
		"tremble.wav", "winInSight.wav"
	};
	
	private static int[] trembleSoundDurations = {
		925, 1214
	};
	
	private static int[] resultIconIds = {
		R.drawable.landlord_peasant_lose, R.drawable.landlord_peasant_win, 
		R.drawable.landlord_landlord_lose, R.drawable.landlord_landlord_win		
	};
	
	private static int[] avatarIds = {
		R.drawable.landlord_peasant_avatar, R.drawable.landlord_landlord_avatar
	};
	
	private static int[] claimIconIds = {
		R.drawable.landlord_claim_landlord, R.drawable.landlord_grab_landlord
	};
	
	private static String[] claimSoundFiles = {
		"claimTheLandlord.wav", "grabTheLandlord.wav"
	};
	
	private static int[] claimSoundDurations = {
		925, 971
	};
	
	private static int[] cardCountIds = {
		R.drawable.landlord_card_00, R.drawable.landlord_card_01, R.drawable.landlord_card_02,
		R.drawable.landlord_card_03, R.drawable.landlord_card_04, R.drawable.landlord_card_05,
		R.drawable.landlord_card_06, R.drawable.landlord_card_07, R.drawable.landlord_card_08,
		R.drawable.landlord_card_09
	};
	
	
	private static int[] flopCardIds = {
		R.drawable.landlord_flop_card_00, R.drawable.landlord_flop_card_01, R.drawable.landlord_flop_card_02,
		R.drawable.landlord_flop_card_03, R.drawable.landlord_flop_card_04, R.drawable.landlord_flop_card_05,
		R.drawable.landlord_flop_card_06, R.drawable.landlord_flop_card_07, R.drawable.landlord_flop_card_08,
		R.drawable.landlord_flop_card_09, R.drawable.landlord_flop_card_10, R.drawable.landlord_flop_card_11,
		R.drawable.landlord_flop_card_12, R.drawable.landlord_flop_card_13
	};
	
	private static String[] prolusionPaths;
	private static String[] springPaths;
	
	static {
		// Each sound's id is the map size at insertion time, so with distinct keys the type sounds
		// get ids 0–4, the tremble sounds 5–6 and the claim sounds 7–8.
		for(int i = 0; i < typeIconIds.length; i++)
			soundsById.put(typeIconIds[i], new LandlordSound(soundDir + typeSoundFiles[i], soundsById.size(), typeSoundDurations[i]));
		for(int i = 0; i < trembleIconIds.length; i++)		
			soundsById.put(trembleIconIds[i], new LandlordSound(soundDir + trembleSoundFiles[i], soundsById.size(), trembleSoundDurations[i]));
		for(int i = 0; i < claimIconIds.length; i++)				
			soundsById.put(claimIconIds[i], new LandlordSound(soundDir + claimSoundFiles[i], soundsById.size(), claimSoundDurations[i]));
		
		// Static fields start as null, so each folder is listed exactly once, at class load;
		// ShowSelfApp.getInstance() must already return the app when this class is first touched.
		if(prolusionPaths == null) {
			try {
				// AssetManager.list returns bare file names, so the loop below prefixes the folder
				// to make each entry openable with AssetManager.open; if list throws, the array
				// stays null.
				prolusionPaths = ShowSelfApp.getInstance().getAssets().list("landlord/prolusion");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(prolusionPaths != null) {
				for(int i = 0; i < prolusionPaths.length; i++)
					prolusionPaths[i] = "landlord/prolusion/" + prolusionPaths[i];
			}
		}
		
		if(springPaths == null) {
			try {
				springPaths = ShowSelfApp.getInstance().getAssets().list("landlord/spring");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(springPaths != null) {
				for(int i = 0; i < springPaths.length; i++)
					springPaths[i] = "landlord/spring/" + springPaths[i];
			}
		}
	}
	
	public static LandlordSound getSoundById(int id) {
		return soundsById.get(id);
	}
	
	/**
	 * Last valid index for getProlusionBitmap; an empty folder gives -1.
	 */
	public static int maxProlusionIndex() {
		return prolusionPaths.length - 1;
	}
	
	/**
	 * Index 1 maps to claim and 2 to grab. Any other value returns 0, which Android never assigns
	 * as a resource id, so callers can treat it as "no icon"; tremble and type icons are also
	 * 1-based, while flop, result and avatar lookups are 0-based.
	 */
	public static int getClaimIcon(int index) {
		if(index < 1 || index > claimIconIds.length)
			return 0;
		return claimIconIds[index - 1];
	}
	
	public static int getTrembleIcon(int index) {
		if(index < 1 || index > trembleIconIds.length)
			return 0;
		return trembleIconIds[index - 1];
	}
	
	public static int maxSpringIndex() {
		return springPaths.length - 1;
	}
	
	public static int maxFlopCardIndex() {
		return flopCardIds.length - 1;
	}
	
	public static int getTypeIcon(int index) {
		if(index < 1 || index > typeIconIds.length)
			return 0;
		return typeIconIds[index - 1];
	}
	
	/**
	 * This lookup is 0-based over the 14 flop frames, so valid indexes run from 0 to
	 * maxFlopCardIndex().
	 */
	public static int getFlopCard(int index) {
		if(index < 0 || index >= flopCardIds.length)
			return 0;
		return flopCardIds[index];
	}
	
	/**
	 * Indexes 0–3 follow the array order: peasant lose, peasant win, landlord lose, landlord win.
	 */
	public static int getResultIcon(int result) {
		if(result < 0 || result >= resultIconIds.length)
			return 0;
		return resultIconIds[result];
	}
	
	/**
	 * Returns null for a count below 1. Otherwise digits are inserted at the front, which puts
	 * them most significant first, and the "x" image is then prepended; for example, 205 gives [x,
	 * 2, 0, 5].
	 */
	public static ArrayList<Integer> getCountDigits(int count) {
		if(count < 1)
			return null;
		ArrayList<Integer> ret = new ArrayList<Integer>();
		int i = count;
		while(i > 0) {
			ret.add(0, countDigitIds[i % 10]);
			i = i/10;
		}
		ret.add(0, R.drawable.landlord_count_x);
		return ret;
	}
	
	/**
	 * Returns null when the index is out of range, when opening throws, or when decodeStream can't
	 * decode the data; the stream is closed in finally either way.
	 */
	public static Bitmap getProlusionBitmap(int index) {
		Bitmap ret = null;
		if(index < 0 || index >= prolusionPaths.length)
			return ret;
		InputStream in = null;
		try {
			in = ShowSelfApp.getInstance().getAssets().open(prolusionPaths[index]);
			ret = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Works like getProlusionBitmap, but over the spring folder listing.
	 */
	public static Bitmap getSpringBitmap(int index) {
		Bitmap ret = null;
		if(index < 0 || index >= springPaths.length)
			return ret;
		InputStream in = null;
		try {
			in = ShowSelfApp.getInstance().getAssets().open(springPaths[index]);
			ret = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same digit order as getCountDigits, but with the card digit images and no "x"
	 * prefix; for example, 12 gives [card_01, card_02].
	 */
	public static ArrayList<Integer> getCardCountDigits(int count) {
		if(count < 1)
			return null;
		ArrayList<Integer> ret = new ArrayList<Integer>();
		int i = count;
		while(i > 0) {
			ret.add(0, cardCountIds[i % 10]);
			i = i/10;
		}
		return ret;
	}
	
	public static int getAvatar(int identity) {
		if(identity < 0 || identity >= avatarIds.length)
			return 0;
		return avatarIds[identity];
	}
	
	/**
	 * These three sounds are kept out of the map, and their ids continue after its entries: with
	 * nine entries they are 9, 10 and 11. Each call returns a new object.
	 */
	public static LandlordSound getFlopSound() {
		return new LandlordSound(soundDir + "flop.wav", soundsById.size(), 500);
	}
	
	public static LandlordSound getProlusionSound() {
		return new LandlordSound(soundDir + "prolusion.mp3", soundsById.size() + 1, 2500);
	}
	
	public static LandlordSound getSpringSound() {
		return new LandlordSound(soundDir + "spring.mp3", soundsById.size() + 2, 2500);
	}
	
	/**
	 * Holds a sound's asset path, numeric id and duration. clone makes a field-by-field copy
	 * through Object.clone, which succeeds because the class implements Cloneable.
	 */
	public static class LandlordSound implements Cloneable {
		private int id;
		private String path;
		private int duration;
		public LandlordSound(String path, int id, int duration) {
			this.path = path;
			this.id = id;
			this.duration = duration;
		}
		public int getDuration() {
			return duration;
		}
		public void setPath(String path) {
			this.path = path;
		}
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
