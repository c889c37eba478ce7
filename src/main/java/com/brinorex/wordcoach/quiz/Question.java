package com.brinorex.wordcoach.quiz;

/**
 * One type for every item of a game: a question row of the game table, a recorded answer, a pair
 * tile, an entry of the review queue and a letter tile. Each constructor fills the fields of its
 * use; the others stay at their defaults.
 */
public class Question {
    /**
     * Pair tiles keep their answer id here too, so getId and getAnswerId return the same value.
     */
    private int id;
    private int pid;
    /**
     * Holds the question word for a question row and the tile text for a pair tile;
     * getQuestionText and getWord both read it.
     */
    private String word;
    private String fonet;
    private String options;
    private String terms;
    private String meanings;
    private boolean used;

    private int type;
    private String suffix;
    private String chosenAnswer;
    private String correctAnswer;
    private boolean hit;

    private int gramPos;
    private int hoverPos;
    private boolean selectable;
    private boolean hover;

    /**
     * Set only by the review-queue and letter-tile constructors; every other item keeps 0.
     */
    private long timestamp;
    /**
     * Boxed, so it stays null on every item but a letter tile, where the char is boxed on
     * assignment.
     */
    private Character letter;

    /**
     * A question row: options are the "|"-separated meanings, terms the synonyms and meanings the
     * antonyms, both comma-separated.
     */
    public Question(int id, int pid, String word, String fonet, String options, String terms, String meanings) {
        this.id = id;
        this.pid = pid;
        this.word = word;
        this.fonet = fonet;
        this.options = options;
        this.terms = terms;
        this.meanings = meanings;
    }

    /**
     * A recorded answer: type is the step (1 meaning, 2 synonym, 3 antonym, 4 writing) and suffix
     * the target shown beside it.
     */
    public Question(int type, String suffix, String chosenAnswer, String correctAnswer, boolean hit) {
        this.type = type;
        this.suffix = suffix;
        this.chosenAnswer = chosenAnswer;
        this.correctAnswer = correctAnswer;
        this.hit = hit;
    }

    /**
     * A pair tile.
     */
    public Question(int answerId, int gramPos, String word, int hoverPos, boolean selectable, boolean hover) {
        // Stored in id rather than a field of its own.
        this.id = answerId;
        this.gramPos = gramPos;
        this.word = word;
        this.hoverPos = hoverPos;
        this.selectable = selectable;
        this.hover = hover;
    }

    /**
     * An entry of the review queue, sorted by timestamp.
     */
    public Question(int id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    /**
     * A letter tile, sorted by timestamp so the letters come out shuffled.
     */
    public Question(int id, long timestamp, char letter) {
        this.id = id;
        this.timestamp = timestamp;
        this.letter = letter;
    }

    public int getId() {
        return id;
    }

    public String getQuestionText() {
        return word;
    }

    public String getOptions() {
        return options;
    }

    public String getTerms() {
        return terms;
    }

    public String getMeanings() {
        return meanings;
    }

    public void markUsed() {
        used = true;
    }

    public int getType() {
        return type;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getChosenAnswer() {
        return chosenAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public boolean isHit() {
        return hit;
    }

    /**
     * Same field as getId; the name fits the pair-tile use.
     */
    public int getAnswerId() {
        return id;
    }

    public int getGramPos() {
        return gramPos;
    }

    public String getWord() {
        return word;
    }

    public int getHoverPos() {
        return hoverPos;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isHover() {
        return hover;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Character getLetter() {
        return letter;
    }
}
