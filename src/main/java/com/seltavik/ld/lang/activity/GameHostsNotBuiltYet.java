package com.seltavik.ld.lang.activity;

/*
 * Not built yet: the game screens that GameLevelActivity starts and ScoreCardActivity retries but
 * later issues build. They stand here only so that those two compile; none is registered, so none
 * starts. The issue that builds a screen deletes its line.
 */
class WarOfWordsActivity extends ActionBarHomeActivity {
}

class GuessTheWordActivity extends ActionBarHomeActivity {
}

class ImageGame extends ActionBarHomeActivity {
}

class ImageMatchGame extends ActionBarHomeActivity {
}

class TextMatchGame extends ActionBarHomeActivity {
}

class TextImagesGameActivity extends ActionBarHomeActivity {
}
