/*
 * Live wallpaper service that adds nothing to GLWallpaperService; PreviewThemeFragment names it
 * when applying a theme.
 */
package com.altator.creator;

public class MyGL2WallpaperService extends GLWallpaperService {

}
