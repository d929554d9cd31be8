package com.seltavik.ld.lang.activity;

/**
 * Result of a sound game (Sound Champ 5, Sound Dice 6, Pronounce 8) on the picture games' card:
 * score, total and average time, wrong attempts and the answers, without high scores. Retry starts
 * the same game with the same settings and sound choice; share sends a screenshot of the card.
 */
public class AudioQuizScoreCardActivity extends ImageScoreCardActivity {
    @Override
    String titleKey() {
        return game == 5 ? "lblAudioGameSoundChamp" : game == 6 ? "lblAudioGameSoundDIce" : "lblPronounceGameText";
    }

    @Override
    Class<?> host() {
        return game == 5 ? AudioGameSample1.class : game == 6 ? AudioGameSample2.class : AudioSpeechGame.class;
    }
}
