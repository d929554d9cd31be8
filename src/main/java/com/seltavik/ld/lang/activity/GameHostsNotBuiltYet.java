package com.seltavik.ld.lang.activity;

/*
 * Not built yet: the game screens that GameLevelActivity starts and ScoreCardActivity retries but
 * later issues build. They stand here only so that those two compile (javac would otherwise pull in
 * AudioGameSample1, AudioGameSample2 and AudioSpeechGame, which are still in the compiler's
 * excludes); none is registered, so none starts. The issue that builds a screen deletes its line.
 */
class AudioGameSample1 extends ActionBarHomeActivity {
}

class AudioGameSample2 extends ActionBarHomeActivity {
}

class AudioSpeechGame extends ActionBarHomeActivity {
}
