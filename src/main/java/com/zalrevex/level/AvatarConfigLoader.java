package com.zalrevex.level;

import android.content.res.XmlResourceParser;

import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one avatar from res/xml/avatars.xml: an avatar element whose type is the level type
 * (0-4; the dark types 5-9 use the avatar of type - 5), with run children for the run frames.
 */
public class AvatarConfigLoader {

	private int avatarType;

	public AvatarConfigLoader(int levelType) {
		avatarType = levelType % 5;
	}

	/**
	 * The jump is scaled like the level units (2 * scale). Returns null when the file can't be
	 * read or holds no avatar of this type with a run frame.
	 */
	public AvatarConfig readAvatarConfig(float scale) {
		AvatarConfig config = null;
		try (XmlResourceParser xpp = OfficeRush.getContext().getResources().getXml(R.xml.avatars)) {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("avatar")) {
						if (config != null) break;
						if (Integer.parseInt(xpp.getAttributeValue(null, "type")) == avatarType) {
							config = new AvatarConfig();
							config.stopped = xpp.getAttributeValue(null, "stopped");
							config.flyup = xpp.getAttributeValue(null, "flyup");
							config.flydown = xpp.getAttributeValue(null, "flydown");
							config.jump = Integer.parseInt(xpp.getAttributeValue(null, "jump")) * 2 * scale;
						}
					} else if (xpp.getName().equals("run") && config != null) {
						config.runFrames.add(xpp.getAttributeValue(null, "img"));
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			return null;
		}
		if (config == null || config.runFrames.isEmpty()) return null;
		return config;
	}
}
