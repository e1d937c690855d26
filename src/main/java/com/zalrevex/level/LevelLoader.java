/*
 * Builds a Level from one of the game's XML resources, chosen by its index in a fixed table or by
 * the tutorial id 100. loadLevel stores the choice in Data2D, folds the caller's factor into
 * scale, then walks the pull parser's start tags in document order. The puzzle tag sets level-wide
 * values and the row and scene tags open containers. The polygon, node, furniture, avatar,
 * collectable, portal, exit and lift tags create objects, fill them from their attributes, and
 * attach them to the most recently opened parent. The fields row, scene, poly and the others hold
 * that current parent or object, and each readAttr method writes one attribute into one of them.
 * After a full parse, calculateScenesPositions gives every scene its grid indices and pixel
 * position, while any exception inside the parse loop makes loadLevel return null.
 */
package com.zalrevex.level;

import android.content.res.XmlResourceParser;
import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Level xml parser
 */
public class LevelLoader {

	/**
	 * Multiplier for every coordinate and size read from the XML. It starts at 2 and loadLevel
	 * multiplies it by sf before parsing, so sf 1.5 gives 3 and an x of 40 is stored as 120.
	 */
	private float scale = 2;

	/**
	 * The level being built; loadLevel fills this object and returns it.
	 */
	Level loadedLevel = new Level();
	/**
	 * Cursors for the current parent or object. Each holds the element most recently created by a
	 * start tag, and child tags attach to it. End tags are ignored, so a child goes to whichever
	 * parent came last in the file. A child that comes before any parent finds its cursor null,
	 * and the resulting NullPointerException makes loadLevel return null.
	 */
	Row row;
	Scene scene;
	Poly poly;
	PointF node;
	/**
	 * Null until an avatar tag is seen; each avatar tag replaces it with a new object, which is
	 * then handed to the current scene.
	 */
	Avatar avatar = null;
	Furniture furniture;
	Collectable collectable;
	Portal portal;
	Exit exit;
	Lift lift;

	/**
	 * Maps a level index to its XML resource; the position in this table, not the resource name,
	 * decides which file an index loads. The table has 30 entries, so loadLevel accepts 0 to 29
	 * plus the tutorial id 100. Any other value throws ArrayIndexOutOfBoundsException before the
	 * try block, so that failure is not turned into a null result.
	 */
	int[] level_id = { R.xml.security_01a, 
			           R.xml.security_02a, 
			           R.xml.security_03a, 
			           R.xml.security_04a, 
			           R.xml.security_05a, 
			           R.xml.security_6_bonus_x,
			           R.xml.secretary_01a, 
			           R.xml.secretary_02a, 
			           R.xml.secretary_03a, 
			           R.xml.secretary_05a, 
			           R.xml.secretary_04_x, 
			           R.xml.secretary_6_bonus_x, 
			           R.xml.manager_01_x, 
			           R.xml.manager_03,
			           R.xml.manager_02, 
			           R.xml.manager_04, 
			           R.xml.manager_05, 
			           R.xml.manager_6_bonus_fix,
					   R.xml.chief_00, 
					   R.xml.chief_01, 
					   R.xml.chief_02, 
					   R.xml.chief_03, 
					   R.xml.chief_04,
					   R.xml.chief_6_bonus, 
					   R.xml.cleaner_04,  
					   R.xml.cleaner_02, 
					   R.xml.cleaner_01_x2, 
					   R.xml.cleaner_05, 
					   R.xml.cleaner_03d, 
					   R.xml.cleaner_6_bonus_x };

	/**
	 * Parses the chosen level and returns it, or returns null when parsing fails. sf scales every
	 * size, avatar_width is passed on to the tile spacing reader, and level_id is either an index
	 * into the table above or 100 for the tutorial.
	 */
	public Level loadLevel(float sf, int avatar_width, int level_id) {

		// Stores and saves the selection before parsing, so the selection is recorded even when
		// the load then returns null.
		Data2D.selectedLevel = level_id;
		Data2D.updateSharedPreferences();

		// Folds the caller's factor into scale, e.g. sf 0.75 turns 2 into 1.5; every scaling
		// reader below uses the product.
		scale *= sf;
		XmlPullParser xpp;
		// The tutorial id is checked before the table is indexed, so 100 never reaches the array.
		if (level_id != 100) {
			xpp = OfficeRush.getContext().getResources().getXml(this.level_id[level_id]);
		} else {
			// tutorial
			xpp = OfficeRush.getContext().getResources().getXml(R.xml.security_tutorial);
		}

		// Sets the flag only for the level whose table entry is manager_01_x, which is index 12.
		// The tutorial skips this step, so the flag keeps whatever value the Level already held.
		if (level_id != 100) {
			if (this.level_id[level_id] == R.xml.manager_01_x)
				loadedLevel.isManagerLevel1 = true;
			else
				loadedLevel.isManagerLevel1 = false;
		}

		// All XML reading is inside this try. A malformed document, non-integer text where
		// parseInt is used, or a child tag without a parent all end in the catch below.
		try {
			// Pull parsing: the loop takes one event at a time and only reacts to START_TAG, so
			// text and end tags are skipped and nesting is known only from tag order.
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {

					// Level-wide settings. Each attribute goes through the readers in turn; the
					// first that recognises the name stores the value and continue moves on to the
					// next attribute. A name that no reader recognises falls through to the error
					// hook.
					if (xpp.getName().equals("puzzle")) {

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_bgsound(xpp, in)) {
								continue;
							}

							if (readAttr_tilewidth(xpp, in)) {
								continue;
							}

							if (readAttr_tileheight(xpp, in)) {
								continue;
							}
							
							// The tilespacing value comes from the display width, not from the
							// attribute text; see readAttr_tilespacing.
							if (readAttr_tilespacing(xpp, in, avatar_width)) {
								continue;
							}

							if (readAttr_deathsound(xpp, in)) {
								continue;
							}

							if (readAttr_background(xpp, in)) {
								continue;
							}

							if (readAttr_rows(xpp, in)) {
								continue;
							}

							if (readAttr_cols(xpp, in)) {
								continue;
							}

							if (readAttr_rateseconds(xpp, in)) {
								continue;
							}
							
							if (readAttr_maxscore(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "puzzle");

						}

					} else if (xpp.getName().equals("row")) {

						// The row is added to the level at once, and later scene tags attach to it
						// until the next row tag.
						row = new Row();
						loadedLevel.rows.add(row);

					} else if (xpp.getName().equals("scene")) {

						// The scene must exist before its attributes are read, because
						// readAttr_empty writes through the scene field.
						scene = new Scene();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_empty(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "puzzle");

						}

						// Scenes attach to the latest row. A scene before any row tag leaves row
						// null, so this add throws and loadLevel returns null.
						row.scenes.add(scene);

					} else if (xpp.getName().equals("polygon")) {

						poly = new Poly();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_img_p(xpp, in)) {
								continue;
							}

							if (readAttr_fixedWidth_p(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "polygon");

						}

						// The polygon is attached right after its own attributes are read. The
						// node tags that follow still fill this same object through the poly field
						// after it is in the scene's list.
						scene.polys.add(poly);

					} else if (xpp.getName().equals("node")) {

						// Node coordinates are scaled but not cast to int, so a node x of 15 at
						// scale 1.5 stays 22.5.
						node = new PointF();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_x_node(xpp, in)) {
								continue;
							}

							if (readAttr_y_node(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "node");

						}

						// Nodes go to the latest polygon and keep their file order in poly.nodes.
						poly.nodes.add(node);

					} else if (xpp.getName().equals("furniture")) {

						// Furniture is the only object read with background and flip attributes.
						// background is parsed as a boolean, and flip is kept as the raw string.
						furniture = new Furniture();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_img_f(xpp, in)) {
								continue;
							}

							if (readAttr_x_f(xpp, in)) {
								continue;
							}

							if (readAttr_y_f(xpp, in)) {
								continue;
							}

							if (readAttr_width_f(xpp, in)) {
								continue;
							}

							if (readAttr_height_f(xpp, in)) {
								continue;
							}

							if (readAttr_obstacle_f(xpp, in)) {
								continue;
							}

							if (readAttr_background_f(xpp, in)) {
								continue;
							}

							if (readAttr_flip_f(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "furniture");

						}

						scene.furnitures.add(furniture);

					} else if (xpp.getName().equals("avatar")) {

						// Only the avatar chain reads config. The avatar is not put in a list; it
						// is stored on the scene, and that scene is marked as the avatar's
						// starting scene.
						avatar = new Avatar();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_img_a(xpp, in)) {
								continue;
							}

							if (readAttr_x_a(xpp, in)) {
								continue;
							}

							if (readAttr_y_a(xpp, in)) {
								continue;
							}

							if (readAttr_width_a(xpp, in)) {
								continue;
							}

							if (readAttr_height_a(xpp, in)) {
								continue;
							}

							if (readAttr_obstacle_a(xpp, in)) {
								continue;
							}

							if (readAttr_config_a(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "avatar");
						}

						// A second avatar tag in the same scene replaces the first one here.
						scene.avatar = avatar;
						scene.isInitialAvatarScene = true;

					} else if (xpp.getName().equals("collectable")) {

						// A collectable accepts two image attributes, img and imgc, plus a sound
						// name; its position and size are truncated to int after scaling.
						collectable = new Collectable();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_img_c(xpp, in)) {
								continue;
							}

							if (readAttr_x_c(xpp, in)) {
								continue;
							}

							if (readAttr_y_c(xpp, in)) {
								continue;
							}

							if (readAttr_width_c(xpp, in)) {
								continue;
							}

							if (readAttr_height_c(xpp, in)) {
								continue;
							}

							if (readAttr_obstacle_c(xpp, in)) {
								continue;
							}

							if (readAttr_imgc_c(xpp, in)) {
								continue;
							}

							if (readAttr_sound_c(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "collectable");

						}

						scene.collectables.add(collectable);

					} else if (xpp.getName().equals("portal")) {

						// Portal attributes are not scaled. side stays a raw string, and id must
						// be an integer or the whole load fails.
						portal = new Portal();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_side(xpp, in)) {
								continue;
							}

							if (readAttr_id(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "portal");

						}

						scene.portals.add(portal);

					} else if (xpp.getName().equals("exit")) {

						// An exit reads its win animation from the attribute named animation and
						// its frame count from frames; only the geometry attributes are scaled.
						exit = new Exit();

						for (int in = 0; in < xpp.getAttributeCount(); in++) {

							if (readAttr_img_e(xpp, in)) {
								continue;
							}

							if (readAttr_x_e(xpp, in)) {
								continue;
							}

							if (readAttr_y_e(xpp, in)) {
								continue;
							}

							if (readAttr_width_e(xpp, in)) {
								continue;
							}

							if (readAttr_height_e(xpp, in)) {
								continue;
							}

							if (readAttr_obstacle_e(xpp, in)) {
								continue;
							}

							if (readAttr_win_anim_e(xpp, in)) {
								continue;
							}

							if (readAttr_win_frames_e(xpp, in)) {
								continue;
							}

							if (readAttr_sound_e(xpp, in)) {
								continue;
							}

							printUnknownAttributeError(xpp.getAttributeName(in), "exit");

						}

						scene.exits.add(exit);

					} else if (xpp.getName().equals("lift")) {

						// Lift geometry is scaled and truncated like the other objects, and label
						// and where are kept as raw strings.
						lift = new Lift();

							for (int in = 0; in < xpp.getAttributeCount(); in++) {

								if (readAttr_img_lf(xpp, in)) {
									continue;
								}

								if (readAttr_x_lf(xpp, in)) {
									continue;
								}

								if (readAttr_y_lf(xpp, in)) {
									continue;
								}

								if (readAttr_width_lf(xpp, in)) {
									continue;
								}

								if (readAttr_height_lf(xpp, in)) {
									continue;
								}

								if (readAttr_label_lf(xpp, in)) {
									continue;
								}

								if (readAttr_where_lf(xpp, in)) {
									continue;
								}

								printUnknownAttributeError(xpp.getAttributeName(in), "exit");

							}

							scene.lifts.add(lift);

					} else if (xpp.getName().equals("xml")) {

					}

				}

				// Advances to the next event; next() throws on malformed XML, and the catch turns
				// that into a null result.
				eventType = xpp.next();

			}

		} catch (Exception e) {
			// The partly built level is dropped, and the finally block still closes the parser
			// before null is returned.
			return null;
		} finally {
			((XmlResourceParser) xpp).close();
		}

		// Positions are computed only after a complete parse, because they need the final tile
		// sizes, the spacing, and every row and scene.
		calculateScenesPositions();
		
		return loadedLevel;

	}

	/**
	 * Receives attribute names that no reader recognised; its body is empty, so such attributes
	 * are dropped without stopping the load.
	 */
	private void printUnknownAttributeError(String name, String xmlnode) {
	}

	/**
	 * Every readAttr method follows one pattern. It compares the attribute name at index in; on a
	 * match it converts the value, stores it on the object the field currently points to and
	 * returns true. Otherwise it returns false and changes nothing.
	 */
	private boolean readAttr_side(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("side")) {
			portal.side = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_id(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("id")) {
			// Integer.parseInt throws NumberFormatException for text such as 2.0 or an empty
			// value, and that aborts the whole load.
			portal.id = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_empty(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("empty")) {
			// Boolean.parseBoolean never throws: only "true", in any letter case, gives true, and
			// any other text gives false.
			scene.empty = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_bgsound(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("bgsound")) {
			loadedLevel.bgsound = xpp.getAttributeValue(in);

			return true;
		}

		return false;
	}

	private boolean readAttr_tilewidth(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("tilewidth")) {
			// Tile sizes are scaled and then truncated, e.g. 33 at scale 2.5 gives 82.5, stored as
			// 82.
			loadedLevel.tilewidth = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;
	}

	private boolean readAttr_tileheight(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("tileheight")) {
			loadedLevel.tileheight = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;
	}
	
	/**
	 * Only the presence of the attribute matters; its value and avatar_width are not read. Spacing follows
	 * the display width at 5 units per 320, so a DP_Width of 480 gives 7.5, stored as 7.
	 */
	private boolean readAttr_tilespacing(XmlPullParser xpp, int in, int avatar_width) {

		if (xpp.getAttributeName(in).equals("tilespacing")) {
			loadedLevel.tilespacing = (int) (5 * (DisplayParams2D.DP_Width / 320.0));
			return true;
		}

		return false;
	}

	private boolean readAttr_deathsound(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("deathsound")) {
			loadedLevel.deathsound = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_background(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("background")) {
			loadedLevel.background = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_rows(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("rows")) {
			// nrows and ncols are stored as given and not scaled. calculateScenesPositions counts
			// the parsed rows and scenes instead of reading these values.
			loadedLevel.nrows = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_cols(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("cols")) {
			loadedLevel.ncols = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_rateseconds(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("rateseconds")) {
			// Stored as ratesec and not scaled, unlike the geometry attributes.
			loadedLevel.ratesec = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}
	
	private boolean readAttr_maxscore(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("maxscore")) {
			loadedLevel.maxscore = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	/**
	 * Each element type has its own img reader because every tag uses the same attribute name;
	 * this one writes to the current polygon.
	 */
	private boolean readAttr_img_p(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			poly.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_fixedWidth_p(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("fixedWidth")) {
			poly.fixedWidth = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_x_node(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			node.x = Integer.parseInt(xpp.getAttributeValue(in)) * scale;

			return true;
		}

		return false;

	}

	private boolean readAttr_y_node(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			node.y = Integer.parseInt(xpp.getAttributeValue(in)) * scale;

			return true;
		}

		return false;

	}

	private boolean readAttr_img_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			avatar.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_x_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			// Scaled, then truncated toward zero by the int cast, e.g. -5 at scale 1.5 gives -7.5,
			// stored as -7.
			avatar.x = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_y_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			avatar.y = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_width_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("width")) {
			avatar.width = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_height_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("height")) {
			avatar.height = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_obstacle_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("obstacle")) {
			avatar.obstacle = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_config_a(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("config")) {
			// The config value is kept as the raw attribute string with no conversion.
			avatar.config = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_img_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			collectable.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_x_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			collectable.x = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_y_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			collectable.y = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_width_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("width")) {
			collectable.width = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_height_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("height")) {
			collectable.height = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_sound_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("sound")) {
			collectable.sound = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_imgc_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("imgc")) {
			collectable.imgc = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_obstacle_c(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("obstacle")) {
			collectable.obstacle = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_img_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			exit.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_x_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			exit.x = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_y_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			exit.y = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_width_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("width")) {
			exit.width = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_height_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("height")) {
			exit.height = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_obstacle_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("obstacle")) {
			exit.obstacle = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_win_anim_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("animation")) {
			exit.win_anim = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_win_frames_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("frames")) {
			exit.win_frames = Integer.parseInt(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_sound_e(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("sound")) {
			exit.sound = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_img_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			furniture.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_x_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			// Furniture x and y are assigned without the int cast, so fractional pixels from
			// scaling are kept, while width and height below are truncated.
			furniture.x = Integer.parseInt(xpp.getAttributeValue(in)) * scale;

			return true;
		}

		return false;

	}

	private boolean readAttr_y_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			furniture.y = Integer.parseInt(xpp.getAttributeValue(in)) * scale;

			return true;
		}

		return false;

	}

	private boolean readAttr_width_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("width")) {
			furniture.width = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_height_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("height")) {
			furniture.height = (int) (Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_background_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("background")) {
			furniture.background = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_flip_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("flip")) {
			furniture.flip = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_obstacle_f(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("obstacle")) {
			furniture.obstacle = Boolean.parseBoolean(xpp.getAttributeValue(in));

			return true;
		}

		return false;

	}

	private boolean readAttr_img_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("img")) {
			lift.img = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_x_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("x")) {
			// Lift coordinates use the same scale-then-truncate rule as the avatar and the exit.
			lift.x = (int)(Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_y_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("y")) {
			lift.y = (int)(Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_width_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("width")) {
			lift.width = (int)(Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_height_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("height")) {
			lift.height = (int)(Integer.parseInt(xpp.getAttributeValue(in)) * scale);

			return true;
		}

		return false;

	}

	private boolean readAttr_label_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("label")) {
			lift.label = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	private boolean readAttr_where_lf(XmlPullParser xpp, int in) {

		if (xpp.getAttributeName(in).equals("where")) {
			lift.where = xpp.getAttributeValue(in);

			return true;
		}

		return false;

	}

	/**
	 * Lays the scenes out on a grid. puzzle_x gets the row index and puzzle_y gets the scene index
	 * within the row.
	 */
	private void calculateScenesPositions() {

		// Walks the rows in list order and the scenes within each row, so the indices match the
		// order in which the tags appeared in the file.
		for (int row_id = 0; row_id < loadedLevel.rows.size(); row_id++) {

			Row row = loadedLevel.rows.get(row_id);

			for (int scene_id = 0; scene_id < row.scenes.size(); scene_id++) {

				Scene scene = row.scenes.get(scene_id);

				scene.puzzle_x = row_id;
				scene.puzzle_y = scene_id;

				// Each scene starts one spacing in from the edge and moves one tile plus one
				// spacing per step. With tilespacing 7 and tilewidth 192, scene 2 gets 7 + 384 +
				// 14 = 405; pos_y uses tileheight and the row index the same way.
				scene.pos_x = loadedLevel.tilespacing + (loadedLevel.tilewidth * scene_id) + (loadedLevel.tilespacing * scene_id);
				scene.pos_y = loadedLevel.tilespacing + (loadedLevel.tileheight * row_id) + (loadedLevel.tilespacing * row_id);

				// The current row and column follow the scene that holds an avatar. If several
				// scenes hold one, the last in row order wins; if none do, currentRow and
				// currentCol keep the Level's own values.
				if (scene.avatar != null) {
					loadedLevel.currentCol = scene_id;
					loadedLevel.currentRow = row_id;
				}

			}
		}

	}
	
}
