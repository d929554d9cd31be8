package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Lets the user suggest a word in the target language with its translation into the base
 * language: a new word from the drawer (result 815), or a change to an existing word from its row
 * (extras wordId, word and translation; result 805). Send stores the suggestion in Firestore's
 * "contribute" collection and returns RESULT_OK with contribute_counter, or
 * exist_contribute_counter for an existing word; cancel returns without a result.
 */
public class ContributeDialog extends Activity {
    private EditText wordField;
    private EditText translationField;
    private SharedPreferences prefs;
    private HashMap<String, String> labels;
    private LoadingDialog loadingDialog;
    private int wordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.dialog_contribute);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        labels = ActionBarHomeActivity.getLabels();
        setTitle(labels.get("lblContribute"));
        wordField = findViewById(R.id.et_word);
        translationField = findViewById(R.id.et_translation);
        // The hints name the languages: the word is in the target language, its translation in the base one.
        wordField.setHint(prefs.getString("target_language_name", ""));
        LanguageItem base = GameUtils.getLanguageById(ViewUtils.baseLanguageId);
        if (base != null) translationField.setHint(base.languageName);
        wordId = getIntent().getIntExtra("wordId", 0);
        wordField.setText(getIntent().getStringExtra("word"));
        translationField.setText(getIntent().getStringExtra("translation"));
        Button cancel = findViewById(R.id.btn_cancel);
        cancel.setText(labels.get("lblCancelAlert"));
        cancel.setOnClickListener(view -> finish());
        Button send = findViewById(R.id.btn_send);
        send.setText(labels.get("lblOkAlert"));
        send.setOnClickListener(view -> send());
        loadingDialog = new LoadingDialog(this);
    }

    /** Stores the suggestion under the signed-in user's id, or user_id_for_contribute without one. */
    private void send() {
        String word = wordField.getText().toString().trim();
        String translation = translationField.getText().toString().trim();
        if (word.isEmpty() || translation.isEmpty()) {
            (word.isEmpty() ? wordField : translationField).requestFocus();
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        HashMap<String, Object> suggestion = new HashMap<>();
        suggestion.put("userId", user != null ? user.getUid() : prefs.getString("user_id_for_contribute", "abcd"));
        suggestion.put("word", word);
        suggestion.put("translation", translation);
        suggestion.put("baseLanguageId", ViewUtils.baseLanguageId);
        if (wordId != 0) suggestion.put("wordId", wordId);
        loadingDialog.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        batch.set(db.collection("contribute").document(UUID.randomUUID().toString()), suggestion);
        batch.commit().addOnCompleteListener(this, task -> onSent(task));
    }

    private void onSent(Task<Void> task) {
        loadingDialog.dismiss();
        if (task.isSuccessful()) {
            setResult(RESULT_OK, new Intent().putExtra(wordId != 0 ? "exist_contribute_counter" : "contribute_counter", true));
            finish();
        } else {
            ViewUtils.showMessage(this, labels.get("msgError"), 1);
        }
    }
}
