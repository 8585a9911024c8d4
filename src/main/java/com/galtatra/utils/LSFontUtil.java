/*
 * Handles the fonts used for drawing. getFontFromRes turns a raw resource into a Typeface by way
 * of a temporary file in the cache directory. The chosen font name is stored in the "preferences"
 * SharedPreferences under a key per locale and user. getFonts lists the entries in the language's
 * "fnt" asset folder, leaving out some names per language. loadFontName checks the saved name
 * against that list and, when it is not there, switches to the first entry and saves it.
 */
package com.galtatra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import com.galtatra.GaltaTraApplication;
import com.galtatra.ui.languagechooser.Language;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LSFontUtil {

	private static final String FONT_NAME_KEY = "LSFontUtilSavedFontName";
	private static final String TAG = "LSFontUtil";
	
	/**
	 * Loads a font from given resource.
	 * 
	 * @param resId
	 * @return
	 */
	public static Typeface getFontFromRes(int resId) {

      Resources resources = GaltaTraApplication.getContext().getResources();

      InputStream is;
	try {
		is = resources.openRawResource(resId);
	} catch (Resources.NotFoundException e) {
		Log.e(TAG, "Could not find font in resources!");
		return null;
	}

      // The current time in milliseconds makes the temp file name unique per call.
      String outPath = GaltaTraApplication.getContext().getCacheDir() + "/tmp" + System.currentTimeMillis()
                      + ".raw";

      Typeface tf;
      try {
              // The buffer is sized from available(), and the loop writes chunks until read
              // returns 0 or -1.
              byte[] buffer = new byte[is.available()];
              BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));

              int l;
              while ((l = is.read(buffer)) > 0) {
                      bos.write(buffer, 0, l);
              }

              bos.close();

              // The Typeface is built from the finished file, after which the temp file is
              // deleted. Any IOException makes the method return null.
              tf = Typeface.createFromFile(outPath);

              // clean up
              new File(outPath).delete();

      } catch (IOException e) {
              Log.e(TAG, "Error reading in font!");
              return null;
      } finally {
              // The resource stream is closed in every case, and errors while closing are ignored.
              try {
                      is.close();
              } catch (IOException e) {
              }
      }

      Log.d(TAG, "Successfully loaded font.");

      return tf;

	}

	/**
	 * Saves given font name in preferences.
	 * 
	 * @param fontName
	 */
	public static void saveFontName(String fontName,String locale, String userName) {

		SharedPreferences prefs = GaltaTraApplication.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The key is FONT_NAME_KEY-locale-userName, so each locale and user pair stores its
		// own name. commit() writes synchronously.
		editor.putString(FONT_NAME_KEY+"-"+locale+"-"+userName, fontName);
		editor.commit();

	}

	/**
	 * Returns font name to use for drawing.
	 * 
	 * @return
	 */
	public static String loadFontName(String locale, String userName) {

		SharedPreferences prefs = GaltaTraApplication.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// If nothing has been saved, the name is the empty string.
		String fontName = prefs.getString(FONT_NAME_KEY+"-"+locale+"-"+userName, "");
		
		//Check if font exists:
		List<String> fonts = getFonts(GaltaTraApplication.getContext(), Language.getLanguageForAssetCode(locale));
		// When the list is empty, the saved name is returned unchanged. Otherwise an unlisted
		// name, such as "" on first use, becomes the list's first entry and is saved. That entry
		// depends on the order of listFiles, which is not guaranteed.
		if(fonts.isEmpty() == false && fonts.contains(fontName) == false) {
			fontName = fonts.get(0);
			saveFontName(fontName, locale, userName);
		}
		
		return fontName;
		
	}

	public static List<String> getFonts(Context context, Language language) {

	   List<String> result = new ArrayList<String>();

	   // The folder is <dataDir>/files/<assetCode>/fnt. If it does not exist, the result is an
	   // empty list.
	   String folder = AssetUnpacker.getAssetPath(context, language.getAssetCode()) + "/fnt";

	   File dir = new File(folder);
	   if (dir.exists()) {

	       for (File fontFile : dir.listFiles()) {
	    	
	    		   String fileName = fontFile.getName();
	    	   
	    		   //Exclude Logo directory
	    		   if ( fileName.equals("zz_logo") ) {
	    		    	// "zz_logo" is never offered as a font.
	    		    	continue;
	    	   		}
	    		   
	    		   //Exclude the "ls" font for all languages except Dutch
	    		   if ( ! language.equals(Language.LANGUAGE_DUTCH) && fileName.equals("ls") ) {
	    		    	// "ls" is kept only when the language is Dutch.
	    		    	continue;
	    	   		}
	    		   
	    		   // Exclude the "zb" font for these languages
	    		   if ( (language.getAssetCode().equals(Language.LANGUAGE_FRENCH.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_ARABIC.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_PORTUGAL.getAssetCode()) 
	    				   || language.getAssetCode().equals(Language.LANGUAGE_SWEDISH.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_GERMAN.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_DUTCH.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_JAPANISH.getAssetCode())
	    				   || language.getAssetCode().equals(Language.LANGUAGE_SPANISH.getAssetCode()))
	    				   && fileName.equals("zb")) {
	    		    	// "zb" is dropped for the eight languages whose asset codes are listed
	    		    	// above.
	    		    	continue;
	    	   		}
	    	   

	           // There is no file-type check, so subdirectories are listed too, by name alone.
	           result.add(fileName);
	       }

	   }

		return result;
	}


}
