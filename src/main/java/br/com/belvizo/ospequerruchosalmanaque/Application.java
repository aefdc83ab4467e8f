/*
 * Builds app-wide state once, when the process starts: it parses the bundled activities.json into
 * a map from product ID to an ordered list of GameModel entries, then loads the app's sounds into
 * one shared SoundPool. readJson hands each top-level section ("bichos", "cores", "formas",
 * "letras", "numeros") to its own reader. Each reader walks the products of one collection, looks
 * up that product's entry by ID and appends the section's game models in a fixed order. All
 * results live in public static fields, so other code reads them after onCreate has run.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.multidex.MultiDex;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.ospequerruchosalmanaque.games.GameModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends ZUApplication {

	/**
	 * Sound ID returned by SoundPool.load for the tictac clip; it is only meaningful for the
	 * soundPool below.
	 */
	public static int ticTacID;
	/**
	 * Index n (1 to 10) holds the sound ID of the n-th clip loaded in initSounds, and index 0
	 * holds 0, so a 1-based position maps straight to its index.
	 */
	public static ArrayList<Integer> numbersIDs;
	public static SoundPool soundPool;

	/**
	 * Keyed by product ID. Each list holds that product's games in the order its reader appended
	 * them. A product returned by two collections would keep only the list from the later reader,
	 * since put replaces the value.
	 */
	public static HashMap<String, ArrayList<GameModel>> games;

	/**
	 * Multiplier applied to every JSON time value; for example, a presentTimeStamp of 2.5 becomes
	 * 2500.0.
	 */
	private static final int MILISECONDS =  1000;

	@Override
	public void onCreate()
	{
		super.onCreate();

		//init json file to control games
		readJson();

		//init sounds
		initSounds();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run here, after super.attachBaseContext has set the base context
		// and before onCreate, so that classes in secondary dex files can be loaded on runtimes
		// without native multidex.
		MultiDex.install(this);
	}

	private void initSounds()
	{	
		numbersIDs = new ArrayList<Integer>();

		// maxStreams is 1, so the pool never plays two sounds at the same time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		// load returns the ID at once while decoding continues in the background, so a play call
		// issued too early can fail to sound.
		ticTacID = soundPool.load(this, R.raw.tictac, 1);

		// The leading 0 keeps the ten loaded clips at indices 1 to 10; the order of the adds below
		// fixes which clip each index plays.
		numbersIDs.add(0);
		numbersIDs.add(soundPool.load(this, R.raw.um, 1));
		numbersIDs.add(soundPool.load(this, R.raw.dois, 1));
		numbersIDs.add(soundPool.load(this, R.raw.tres, 1));
		numbersIDs.add(soundPool.load(this, R.raw.quatro, 1));
		numbersIDs.add(soundPool.load(this, R.raw.cinco, 1));
		numbersIDs.add(soundPool.load(this, R.raw.seis, 1));
		numbersIDs.add(soundPool.load(this, R.raw.sete, 1));
		numbersIDs.add(soundPool.load(this, R.raw.oito, 1));
		numbersIDs.add(soundPool.load(this, R.raw.nove, 1));
		numbersIDs.add(soundPool.load(this, R.raw.dez, 1));
	}

	private void readJson()
	{
		// A fresh map on each call. Sections that fail to parse leave their products out of it.
		games = new HashMap<String, ArrayList<GameModel>>();
		
		 try {

			String json = ZUFileHelper.loadJSONFromAssets("activities.json");
	        
			JSONObject mainJson = new JSONObject(json);
			
			JSONObject bichosJson = mainJson.getJSONObject("bichos");

			// Each reader throws JSONException on a missing key, so the first failure skips every
			// later section in this sequence. Products already put stay in games.
			readBichos(bichosJson);

			JSONObject coresJson = mainJson.getJSONObject("cores");

			// The cores and formas readers take their collection ID as an argument, while the
			// other three readers name theirs inside.
			readCores(coresJson, "br.com.belvizo.ospequerruchosalmanaque.pt.collection.2");

			JSONObject formasJson = mainJson.getJSONObject("formas");

			readFormas(formasJson, "br.com.belvizo.ospequerruchosalmanaque.pt.collection.3");

			JSONObject letrasJson = mainJson.getJSONObject("letras");

			readLetras(letrasJson);

			JSONObject numerosJson = mainJson.getJSONObject("numeros");

			readNumeros(numerosJson);

		} catch (JSONException e) {
			// Parsing errors are only logged; onCreate continues and initSounds still runs.
			e.printStackTrace();
		}

	}

	private void readBichos(JSONObject jsonObject) throws JSONException {

		// Only products of this collection are read, so JSON entries under other IDs are ignored.
		// A product with no matching key makes getJSONObject throw.
		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.ospequerruchosalmanaque.pt.collection.1");

		for (ZUProduct product : products)
		{
			JSONObject product_jsonObject = jsonObject.getJSONObject(product.getProductID());

			ArrayList<GameModel> games_group = new ArrayList<GameModel>();

			//Choose One
			JSONObject chooseJson = product_jsonObject.getJSONObject("chooseOne");

			//time stamps to control sounds and animations/feedback
			double presentTs = chooseJson.getDouble("presentTimeStamp") * MILISECONDS;
			double pauseTs  = chooseJson.getDouble("pauseTimeStamp") * MILISECONDS;
			//correct answer is based on an INT number
			int correctID = chooseJson.getInt("correctID");

			// The chooseOne model is always at position 0 of a bichos list, before the
			// listenAndChoose models.
			GameModel chooseModel = new GameModel(presentTs, pauseTs, correctID);

			games_group.add(chooseModel);

			//Listen and Choose
			JSONArray listenJSon = product_jsonObject.getJSONArray("listenAndChoose");

			for (int i = 0; i < listenJSon.length(); i++)
			{
				// Entries are read with getInt as whole numbers; for example, 4 becomes 4000.
				int timeStamp = listenJSon.getInt(i) * MILISECONDS;
				
				// Only the third entry (index 2) is flagged. With fewer than three entries, no
				// model is flagged.
				boolean isHearding = (i == 2);
				
				GameModel model = new GameModel(timeStamp, isHearding);
				
				games_group.add(model);
			}

			games.put(product.getProductID(),games_group);

		}

	}

	private void readCores(JSONObject jsonObject, String collectionID) throws JSONException {

		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(collectionID);

		for (ZUProduct product : products)
		{

			JSONObject product_jsonObject = jsonObject.getJSONObject(product.getProductID());

			ArrayList<GameModel> games_group = new ArrayList<GameModel>();

			// Tap To Reveal
			JSONObject tapObject = product_jsonObject.getJSONObject("tapToReveal");
			//points where balloons shall appear
			JSONArray positionsArray = tapObject.getJSONArray("objectsAndroid");
			// objectsAndroid is a flat list of coordinates read in pairs: [x0, y0, x1, y1] yields
			// two Double[] {x, y}. An odd length makes getDouble(i + 1) throw on the last pair.
			ArrayList<Double[]> positions = new ArrayList<Double[]>();

			for (int i = 0; i < positionsArray.length(); i = i+2)
			{
				Double[] pos = {positionsArray.getDouble(i), positionsArray.getDouble(i+1)};
				
				positions.add(pos);
			}

			//time stamps
			int audioTs  = tapObject.getInt("timestamp") * MILISECONDS;

			// The boolean is false for cores, while readLetras passes true to the same
			// constructor.
			GameModel tapGame = new GameModel(audioTs, positions, false);

			games_group.add(tapGame);

			//Magic Finger
			JSONArray fingerJson = product_jsonObject.getJSONArray("magicFinger");

			// Only the first magicFinger entry is used and any further entries are ignored, unlike
			// readFormas, which reads them all. An empty array throws.
			JSONObject zeroObject = fingerJson.getJSONObject(0);
			double fingerTs  = zeroObject.getDouble("presentTimeStamp")  * MILISECONDS;
			double finger_pauseTs  = zeroObject.getDouble("pauseTimeStamp") * MILISECONDS;

			// Each cores product therefore gets exactly two models: tap-to-reveal, then magic
			// finger.
			GameModel fingerModel = new GameModel(fingerTs, finger_pauseTs);

			games_group.add(fingerModel);

			games.put(product.getProductID(), games_group);

		}

	}

	private void readFormas(JSONObject jsonObject, String collectionID) throws JSONException {

		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(collectionID);

		for (ZUProduct product : products)
		{
			JSONObject product_jsonObject = jsonObject.getJSONObject(product.getProductID());

			ArrayList<GameModel> games_group = new ArrayList<GameModel>();


			//Choose One
			JSONObject chooseJson = product_jsonObject.getJSONObject("chooseOne");
			//time stamps to control sounds and animations/feedback
			double presentTs = chooseJson.getDouble("presentTimeStamp") * MILISECONDS;
			double pauseTs  = chooseJson.getDouble("pauseTimeStamp") * MILISECONDS;

			int correctID = chooseJson.getInt("correctID");

			GameModel chooseGame = new GameModel(presentTs, pauseTs, correctID);

			games_group.add(chooseGame);

			//Magic Finger
			JSONArray fingerJson = product_jsonObject.getJSONArray("magicFinger");

			// Every magicFinger entry becomes its own model, so a formas list holds one model more
			// than the array length.
			for (int i = 0; i < fingerJson.length(); i++)
			{
				JSONObject fingerObject = fingerJson.getJSONObject(i);

				double fingerTs  = fingerObject.getDouble("presentTimeStamp") * MILISECONDS;
				double finger_pauseTs  = fingerObject.getDouble("pauseTimeStamp") * MILISECONDS;
				
				GameModel fingerModel = new GameModel(fingerTs, finger_pauseTs);

				games_group.add(fingerModel);
			}

			games.put(product.getProductID(), games_group);

		}

	}

	private void readLetras(JSONObject jsonObject) throws JSONException {

		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.ospequerruchosalmanaque.pt.collection.4");

		for (ZUProduct product : products)
		{

			JSONObject product_jsonObject = jsonObject.getJSONObject(product.getProductID());

			ArrayList<GameModel> games_group = new ArrayList<GameModel>();

			//Magic Finger
			JSONArray fingerJson = product_jsonObject.getJSONArray("magicFinger");

			// letras puts the magic finger model first and the tap model second, the reverse of
			// readCores.
			JSONObject zeroObject = fingerJson.getJSONObject(0);
			double fingerTs  = zeroObject.getDouble("presentTimeStamp") *  MILISECONDS;
			double finger_pauseTs  = zeroObject.getDouble("pauseTimeStamp") * MILISECONDS;

			GameModel fingerModel = new GameModel(fingerTs, finger_pauseTs);

			games_group.add(fingerModel);

			// Tap To Reveal
			JSONObject tapObject = product_jsonObject.getJSONObject("tapToReveal");
			//points where balloons shall appear
			JSONArray positionsArray = tapObject.getJSONArray("objectsAndroid");
			
			ArrayList<Double[]> positions = new ArrayList<Double[]>();

			for (int i = 0; i < positionsArray.length(); i = i+2)
			{
				Double[] pos = {positionsArray.getDouble(i), positionsArray.getDouble(i+1)};
				
				positions.add(pos);
			}

			//time stamps
			int audioTs  = tapObject.getInt("timestamp") * MILISECONDS;

			GameModel tapModel = new GameModel(audioTs, positions, true);

			games_group.add(tapModel);

			games.put(product.getProductID(), games_group);

		}

	}

	private void readNumeros(JSONObject jsonObject) throws JSONException {

		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.ospequerruchosalmanaque.pt.collection.5");

		for (ZUProduct product : products)
		{
			
			JSONObject product_jsonObject = jsonObject.getJSONObject(product.getProductID());

			ArrayList<GameModel> games_group = new ArrayList<GameModel>();

			//Magic Finger
			JSONArray fingerJson = product_jsonObject.getJSONArray("magicFinger");

			// numeros: the magic finger model (first entry only) sits at index 0 and chooseOne at
			// index 1.
			JSONObject zeroObject = fingerJson.getJSONObject(0);
			double fingerTs  = zeroObject.getDouble("presentTimeStamp") * MILISECONDS;
			double finger_pauseTs  = zeroObject.getDouble("pauseTimeStamp") * MILISECONDS;

			GameModel fingerModel = new GameModel(fingerTs, finger_pauseTs);

			games_group.add(fingerModel);

			//Choose One
			JSONObject chooseJson = product_jsonObject.getJSONObject("chooseOne");
			//time stamps to control sounds and animations/feedback
			double presentTs = chooseJson.getDouble("presentTimeStamp") * MILISECONDS;
			double pauseTs  = chooseJson.getDouble("pauseTimeStamp") * MILISECONDS;

			int correctID = chooseJson.getInt("correctID");

			GameModel chooseModel = new GameModel(presentTs, pauseTs, correctID);

			games_group.add(chooseModel);

			games.put(product.getProductID(), games_group);

		}

	}

}
