/*
 * Turns map files into a stream of spawn descriptions for a runner track. loadMap picks one of
 * three main maps, creates the four reusable spawn objects and, while the tutorial is on, starts
 * on the tutorial map instead. Each nextPlatform call moves the current map's cursor on and fills
 * platformSpawn from row 0. nextObstacle and nextCoin then read rows 1 and 2 at that same cursor,
 * so each reads the column nextPlatform last moved to. Coin row code 18 shows tutorial hint text
 * instead of a coin. The constructor builds every model once, and the spawn methods only point at
 * them.
 */
package app.runner;

import app.core.PlatformService;
import app.core.PrefsStore;
import app.ui.CsvReader;
import app.ui.Display;
import app.ui.MessageBox;
import app.ui.Vec2;

public class LevelBuilder
{
	/**
	 * Once loadMap has run, currentMap always refers to either tutorialMap or mainMap, and the
	 * spawn methods read only currentMap.
	 */
	public CsvReader tutorialMap;
	public CsvReader mainMap;
	public CsvReader currentMap;

	public CoinSpawn coinSpawn;

	/**
	 * Parallel to pressHints: both hold 12 entries, used one per code-18 marker in turn, each
	 * entry being lines shown one under another. Line counts can differ between the arrays, e.g.
	 * entry 0 has one swipe line but three press lines, so nextCoin takes the count from the array
	 * it actually shows.
	 */
	public String[][] swipeHints = {{"Swipe to turn"},{"Swipe left","on turn"},{"Swipe right","on turn"},{"Swipe left","or right","on turn"},{"Good job!"},
		{"Swipe up","to jump"},{"Jump again"},{"Nice!"},{"Swipe down","to slide"},{"Great!"},{"Tilt device to","collect coins"},{"You are now","ready", "", "Good luck!"}};
	public String[][] pressHints = {{"Press Left","or Right","to turn"},{"Press Left"},{"Press Right"},{"Press Left","or Right"},{"Good job!"},
		{"Press Up","to jump"},{"Jump again"},{"Nice!"},{"Press Down","to slide"},{"Great!"},{"Press A","or D to","collect coins"},{"You are","now ready","", "Good luck!"}};
	/**
	 * Index of the next hint entry; nextCoin raises it once per marker, and it must stay below 12,
	 * the number of entries.
	 */
	public int hintIndex;
	public ModelData straightPlatform;
	public ModelData rightTurnPlatform;
	public ModelData leftTurnPlatform;
	public ModelData bothTurnPlatform;
	public ModelData brokenStartPlatform;
	public ModelData brokenEndPlatform;
	public ModelData brokenHalfPlatform;
	public ModelData brokenHalfRightPlatform;
	public ModelData straightNoBoundaryPlatform;
	public ModelData leftTurnNoBoundaryPlatform;
	public ModelData rightTurnNoBoundaryPlatform;
	public ModelData bothTurnNoBoundaryPlatform;
	public ModelData noBoundaryStartPlatform;
	public ModelData metalCrate;
	public ModelData woodenBarrel;
	public ModelData stone;
	public ModelData treeSlide;
	public ModelData treeSlide2;
	public ModelData gate;
	public ModelData barrier;
	public ModelData tree;
	public ModelData treeVariant;
	public ModelData coin;

	public LevelBuilder()
	{
		// A model that passes another model's mesh field as its third argument needs that model
		// built earlier in this order, e.g. leftTurnPlatform reads rightTurnPlatform.mesh.
		straightPlatform = new ModelData("/models/platforms/platform_straight/",null,null,null,VecMath.vec(1f, 1f, 1.35f),null);
		rightTurnPlatform = new ModelData("/models/platforms/platform_right/",null,null,VecMath.vec(0f, 0.03f, 0f),VecMath.vec(1f, 1f, 0.85f),null);
		leftTurnPlatform = new ModelData("/models/platforms/platform_left/",null,rightTurnPlatform.mesh,null,VecMath.vec(1f, 0.97f, 0.75f),null);
		bothTurnPlatform = new ModelData("/models/platforms/platform_both/",null,straightPlatform.mesh,VecMath.vec(0f, 0.03f, 0f),VecMath.vec(1.2f, 1f, 0.75f),null);
		brokenStartPlatform = new ModelData("/models/platforms/platform_broken_start/",null,null,VecMath.vec(0f, -0.1f, -0.05f),VecMath.vec(0.97f, 0.97f, 0.8f),null);
		brokenEndPlatform = new ModelData("/models/platforms/platform_broken_end/",null,brokenStartPlatform.mesh,VecMath.vec(0f, -0.04f, -0.2f),VecMath.vec(0.7f, 0.7f, 0.5f),null);
		brokenHalfPlatform = new ModelData("/models/platforms/platform_broken_half/",null,straightPlatform.mesh,VecMath.vec(-0.18f, -0.05f, 0.1f),VecMath.vec(1f, 1f, 1.4f),null);
		// Scales the third size component after construction, e.g. a value of 2 becomes 1.8.
		brokenHalfPlatform.size[2] *= 0.9f;
		brokenHalfRightPlatform = new ModelData("/models/platforms/platform_broken_half_right/",null,straightPlatform.mesh,VecMath.vec(0.18f, -0.05f, 0.1f),VecMath.vec(1f, 1f, 1.4f),null);
		brokenHalfRightPlatform.size[2] *= 0.9f;
		straightNoBoundaryPlatform = new ModelData("/models/platforms/platform_straight_no_boundary/",null,null,VecMath.vec(0,-0.1f,0),VecMath.vec(1,1,0.6f),null);
		leftTurnNoBoundaryPlatform = new ModelData("/models/platforms/left_turn_no_boundary/",null,straightNoBoundaryPlatform.mesh,VecMath.vec(-0.1f,-0.15f,0),VecMath.vec(0.92f,1,0.6f),null);
		rightTurnNoBoundaryPlatform = new ModelData("/models/platforms/right_turn_no_boundary/",null,straightNoBoundaryPlatform.mesh,VecMath.vec(0.1f,-0.15f, -0.1f),VecMath.vec(0.92f,1,1),null);
		bothTurnNoBoundaryPlatform = new ModelData("/models/platforms/both_turn_no_boundary/",null,straightNoBoundaryPlatform.mesh,VecMath.vec(0,-0.1f,0),VecMath.vec(0.8f,1,1),null);
		noBoundaryStartPlatform = new ModelData("/models/platforms/no_boundary_start/",null,straightNoBoundaryPlatform.mesh,VecMath.vec(-0.065f,-0.1f,0),VecMath.vec(1.25f,1,1),null);
		metalCrate = new ModelData("/models/obstacles/metal_crate/",null,null,null,VecMath.vec(0.5f, 0.5f, 0.5f),null);
		woodenBarrel = new ModelData("/models/obstacles/wooden_barrel/",null,null,null,VecMath.vec(0.7f, 0.7f, 0.5f),null);
		stone = new ModelData("/models/obstacles/stone/",null,null,null,VecMath.vec(0.8f, 0.8f, 0.5f),null);
		treeSlide = new ModelData("/models/obstacles/tree_slide/",null,null,VecMath.vec(0,0.1f,0),VecMath.vec(2f, 2f, 2f),null);
		treeSlide2 = new ModelData("/models/obstacles/tree_slide_2/",null,treeSlide.mesh,VecMath.vec(0,-0.1f,0),VecMath.vec(2.5f, 2f, 2f),null);
		treeSlide2.size[2] *= 0.6f;
		gate = new ModelData("/models/obstacles/gate/",null,null,null,VecMath.vec(1f, 1.2f, 1.2f),null);
		barrier = new ModelData("/models/obstacles/barrier/",null,null,null,VecMath.vec(0.7f, 0.7f, 0.7f),null);
		tree = new ModelData("/models/decorations/tree/",null,null,VecMath.vec(0,0.5f,0),VecMath.vec(0.9f, 0.9f, 0.5f),null);
		treeVariant = new ModelData("/models/decorations/tree_1/",null,tree.mesh,VecMath.vec(0,0.5f,0),VecMath.vec(0.9f, 0.9f, 0.5f),null);
		coin = new ModelData("/models/pickups/coins/",null,null,null,VecMath.vec(0.2f, 0.2f, 0.2f),null);
		// Doubles the third size component, e.g. 0.2 becomes 0.4.
		coin.size[2] *= 2;

		// The tutorial map is read only here, and loadMap uses tutorialMap whenever
		// Game.showTutorial is set, so that flag must not turn on after this constructor has run.
		if (Game.showTutorial)
		{
			tutorialMap = new CsvReader(210, 3, 1, "/maps/tutorial.dat");
		}
	}

	/**
	 * Counts calls since the last decoration; nextDecoration sets it back to 0 when it places one.
	 */
	public int spawnCounter = 0;

	/**
	 * Each next method rewrites one shared spawn instance and returns it, so a caller must copy
	 * what it needs before the next call.
	 */
	public PlatformSpawn platformSpawn;

	public ObstacleSpawn obstacleSpawn;

	public DecorationSpawn decorationSpawn;

	// alternates the side on which decorations are placed
	public boolean turnLeft = false;


	/**
	 * One random draw both chooses the model and widens the side offset: below 0.3 gives type 301
	 * with tree, otherwise type 302 with treeVariant. Because the counter is set back to 0 in the
	 * placing branch, a call that finds it at 0 always places a tree; type -1 comes back only if
	 * the counter held a negative value.
	 */
	public DecorationSpawn nextDecoration()
	{
		spawnCounter += 1;
		if (spawnCounter >= 1)
		{
			spawnCounter = 0;
			float offsetSpacing = PlatformService.randomFloat(1);
			if (offsetSpacing < 0.3f)
			{
				decorationSpawn.type = 301;
				decorationSpawn.model = tree;
				decorationSpawn.variant = 0;
			}
			else
			{
				decorationSpawn.type = 302;
				decorationSpawn.model = treeVariant;
				decorationSpawn.variant = 0;
			}
			// Offset is 1.4 plus half the draw, signed by turnLeft, e.g. a draw of 0.5 gives 1.65
			// when turnLeft is true and -1.65 when false.
			decorationSpawn.lateralOffset = turnLeft ? 1.4f + (offsetSpacing / 2f) : -(1.4f + (offsetSpacing / 2f));
			turnLeft = !turnLeft;
		}
		else
		{
			decorationSpawn.type = -1;
		}
		return decorationSpawn;
	}

	/**
	 * Translates the obstacle code in row 1 at the cursor into a type, then the type into a model
	 * and distance. An unlisted code keeps the previous call's type, model and distance, and code
	 * 0 sets type -1 without touching model or distance, so only type tells whether the other
	 * fields belong to this column.
	 */
	public ObstacleSpawn nextObstacle()
	{
		// map codes to obstacle types
		switch (currentMap.data[1][currentMap.cursor])
		{
			case 0:
				obstacleSpawn.type = -1;
				break;

			case 5:
				obstacleSpawn.type = 103;
				break;

			case 6:
				obstacleSpawn.type = 101;
				break;

			case 7:
				obstacleSpawn.type = 102;
				break;

			case 10:
				obstacleSpawn.type = 104;
				break;

			case 13:
				obstacleSpawn.type = 105;
				break;
			
			case 14:
				obstacleSpawn.type = 106;
				break;
			
			case 23:
				obstacleSpawn.type = 107;
				break;
		}

		// For example, code 6 gives type 101, the metal crate, at distance 2.7.
		switch (obstacleSpawn.type)
		{
			case 101:
				obstacleSpawn.model = metalCrate;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.7f;
				break;
			
			case 102:
				obstacleSpawn.model = stone;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.7f;
				break;
			
			case 103:
				obstacleSpawn.model = treeSlide;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.6f;
				break;
			
			case 104:
				obstacleSpawn.model = treeSlide2;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.8f;
				break;

			case 105:
				obstacleSpawn.model = gate;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.0f;
				break;

			case 106:
				obstacleSpawn.model = barrier;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.5f;
				break;

			case 107:
				obstacleSpawn.model = woodenBarrel;
				obstacleSpawn.variant = 0;
				obstacleSpawn.distance = 2.7f;
				break;
		}
		
		return obstacleSpawn;
	}

	/**
	 * Codes 15, 16 and 17 in row 2 become coin types 201 to 203, which differ only in laneX:
	 * -0.45, 0 and 0.45. Code 0 and the hint code 18 give type -1; other codes keep the previous
	 * call's type and fields. Nothing here writes startOffset or spacing, so their defaults stay.
	 */
	public CoinSpawn nextCoin()
	{
		switch (currentMap.data[2][currentMap.cursor])
		{
			case 0:
				coinSpawn.type = -1;
				break;

			case 15:
				coinSpawn.type = 201;
				break;

			case 16:
				coinSpawn.type = 202;
				break;

			case 17:
				coinSpawn.type = 203;
				break;

			// Shows the hint entry at hintIndex, then moves to the next, so one map run must hold
			// no more than 12 of these markers.
			case 18:
				// tutorial hint marker
				coinSpawn.type = -1;
				int total = swipeHints[hintIndex].length;
				boolean isSwipeEnabled = Display.touchMode;
				if (!isSwipeEnabled)
				{
					total = pressHints[hintIndex].length;
				}

				// Only touch mode gets a symbol, chosen by keywords in the entry's first line:
				// entry 1, Swipe left, gives the @ string, while entry 0, Swipe to turn, matches
				// none and shows an empty string. The symbol is shown even when the checks below
				// would hide the text.
				if (isSwipeEnabled)
				{
					String symbol = "";
					if (swipeHints[hintIndex][0].indexOf("left") != -1)
					{
						symbol = "@";
					}
					else if (swipeHints[hintIndex][0].indexOf("right") != -1)
					{
						symbol = "$";
					}
					else if (swipeHints[hintIndex][0].indexOf("up") != -1)
					{
						symbol = "#";
					}
					else if (swipeHints[hintIndex][0].indexOf("down") != -1)
					{
						symbol = "%";
					}
					else if (swipeHints[hintIndex][0].indexOf("Tilt") != -1)
					{
						symbol = "^";
					}
					// Centred by subtracting half the text width, e.g. width 800 and text width 40
					// give x 380; it sits 60 above the text block.
					MessageBox.instance.show(symbol, 2, new Vec2(Display.width / 2 - Engine.font.getTextWidth(symbol) / 2, Display.height / 3 - 60), new Vec2(0, -350));
				}
				for (int i = 0;i < total;i++)
				{
					String text = (!Display.touchMode)?pressHints[hintIndex][i]:swipeHints[hintIndex][i];
					if (Game.showTutorial && !GameState.gameOver && !GameState.paused && ! GameState.inMenu)
					{
						// Lines stack downward from a third of the height, one font size apart,
						// e.g. height 1200 and font size 30 put line i at 400 plus 30 times i.
						MessageBox.instance.show(text, 2, new Vec2(Display.width / 2 - Engine.font.getTextWidth(text) / 2, Display.height / 3 + Engine.font.getSize() * i), new Vec2(0, -350));
					}
				}
				hintIndex++;
				break;
		}

		switch (coinSpawn.type)
		{
			case 201:
				coinSpawn.model = coin;
				coinSpawn.variant = 0;
				coinSpawn.yOffset = -1.0f;
				coinSpawn.pickupRadius = 0.7f;
				coinSpawn.count = 3;
				coinSpawn.laneX = -0.45f;
				break;

			case 202:
				coinSpawn.model = coin;
				coinSpawn.variant = 0;
				coinSpawn.yOffset = -1.0f;
				coinSpawn.pickupRadius = 0.7f;
				coinSpawn.count = 3;
				coinSpawn.laneX = 0.0f;
				break;

			case 203:
				coinSpawn.model = coin;
				coinSpawn.variant = 0;
				coinSpawn.yOffset = -1.0f;
				coinSpawn.pickupRadius = 0.7f;
				coinSpawn.count = 3;
				coinSpawn.laneX = 0.45f;
				break;
		}
		return coinSpawn;
	}

	/**
	 * Moves the current map on and describes the platform at the new cursor. When the cursor
	 * reaches rows minus margin, a running tutorial hands over to mainMap and stores the cleared
	 * flag; otherwise map1.dat is loaded afresh, whichever level loadMap picked.
	 */
	public PlatformSpawn nextPlatform()
	{
		currentMap.advance(1);

		if (currentMap.cursor >= currentMap.rows - currentMap.margin)
		{
			if (Game.showTutorial)
			{
				// mainMap still has the cursor 0 that loadMap gave it, so its first column is read
				// below without a further advance.
				currentMap = mainMap;
				tutorialMap = null;
				Game.showTutorial = false;
				// The flag is stored as its string form, here false, so later starts skip the
				// tutorial.
				PrefsStore.putString("showTutorial", "" + Game.showTutorial);
			}
			else
			{
				currentMap = mainMap = new CsvReader(4000, 3, 1, "/maps/map1.dat");
			}
		}

		// map codes to platform types
		switch (currentMap.data[0][currentMap.cursor])
		{
			// An unlisted code keeps the previous type. Codes 2, 3 and 4 map to 4, 2 and 3, e.g.
			// code 2 gives type 4 and bothTurnPlatform.
			case 0:
				platformSpawn.type = 0;
				break;

			case 1:
				platformSpawn.type = 1;
				break;

			case 2:
				platformSpawn.type = 4;
				break;

			case 3:
				platformSpawn.type = 2;
				break;

			case 4:
				platformSpawn.type = 3;
				break;

			case 8:
				platformSpawn.type = 5;
				break;

			case 9:
				platformSpawn.type = 6;
				break;

			case 11:
				platformSpawn.type = 7;
				break;

			case 12:
				platformSpawn.type = 8;
				break;

			case 18:
				platformSpawn.type = 9;
				break;

			case 19:
				platformSpawn.type = 10;
				break;

			case 20:
				platformSpawn.type = 11;
				break;

			case 21:
				platformSpawn.type = 12;
				break;

			case 22:
				platformSpawn.type = 14;
				break;
		}

		// Reset on every call because only type 5 raises it, to 0.5.
		platformSpawn.heightOffset = 0.0f;
		switch (platformSpawn.type)
		{
			// Type 0 marks variant -1 and leaves bounded as the previous call set it.
			case 0:
				platformSpawn.model = brokenStartPlatform;
				platformSpawn.variant = -1;
				break;

			case 1:
				platformSpawn.model = straightPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;

			case 2:
				platformSpawn.model = leftTurnPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;

			case 3:
				platformSpawn.model = rightTurnPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;
				
			case 4:
				platformSpawn.model = bothTurnPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;
			
			case 5:
				platformSpawn.model = brokenStartPlatform;
				platformSpawn.variant = 0;	
				platformSpawn.heightOffset = 0.5f;
				platformSpawn.bounded = true;
				break;

			case 6:
				platformSpawn.model = brokenEndPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;

			case 7:
				platformSpawn.model = brokenHalfPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;

			case 8:
				platformSpawn.model = brokenHalfRightPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = true;
				break;

			case 9:
				platformSpawn.model = straightNoBoundaryPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = false;
				break;

			case 10:
				platformSpawn.model = leftTurnNoBoundaryPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = false;
				break;

			case 11:
				platformSpawn.model = rightTurnNoBoundaryPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = false;
				break;

			case 12:
				platformSpawn.model = bothTurnNoBoundaryPlatform;
				platformSpawn.variant = 0;
				platformSpawn.bounded = false;
				break;

			// Reported as type 9 with its own start model, so callers treat it like the straight
			// unbounded platform apart from the model.
			case 14:
				platformSpawn.model = noBoundaryStartPlatform;
				platformSpawn.type = 9;
				platformSpawn.variant = 0;
				platformSpawn.bounded = false;
				break;

		}
		return platformSpawn;
	}

	/**
	 * Must run before any next method, since it creates the spawn objects they fill. Adding 1 to
	 * randomInt(3) picks the file, e.g. a result of 2 loads map3.dat. When the tutorial is on, it
	 * starts at cursor 0 with hintIndex 0.
	 */
	public void loadMap()
	{
		int level = PlatformService.randomInt(3) + 1;
		mainMap = new CsvReader(4000, 3, 1, "/maps/map" + level + ".dat");
		platformSpawn = new PlatformSpawn();
		obstacleSpawn = new ObstacleSpawn();
		decorationSpawn = new DecorationSpawn();
		coinSpawn = new CoinSpawn();

		mainMap.cursor = 0;
		currentMap = mainMap;
		if (Game.showTutorial)
		{
			tutorialMap.cursor = 0;
			currentMap = tutorialMap;
			hintIndex = 0;
		}
	}
}
