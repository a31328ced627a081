/*
 * Adds a line-based text file to the in-memory rating store: load reads the file into memory, and
 * every saveRatings call rewrites the whole file. Each rating is written as '+' followed by five
 * '|'-separated numbers, and each descriptor as '!' plus its toString text. On reading, descriptor
 * lines are ignored, so descriptors must be registered before load or their ratings are dropped
 * with a warning.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

public class FileRatingStore extends MemoryRatingStore {

    private final File file;

    public FileRatingStore(File file, boolean strict) {
        super(strict);
        this.file = file;
    }

    public void load() {
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader r = new BufferedReader(fileReader);
            while (true) {
                String line = r.readLine();
                if (line == null)
                    break;
                // Trimming keeps leading spaces from hiding the marker; blank lines and lines with
                // any other first character are skipped.
                line = line.trim();
                if (line.length() > 0) {
                    switch (line.charAt(0)) {
                        case '!' : skipDescriptor(line.substring(1)); break;
                        case '+' : loadRating(line.substring(1)); break;
                    }
                }
            }
            r.close();
        } catch (Exception e) {
            // Any exception, including a missing file or a malformed line, ends loading at that
            // point with only a message on standard error; ratings read before it stay loaded.
            System.err.println("Could not read ratings: "+e.getMessage());
        }
    }

    /**
     * Parse a string of form 
     * ID | USER | TYPE | RATING | VALUE
     */
    static Rating parseRating(String text) {
        // ID | USER | TYPE | RATING | VALUE
        String parts[] = text.split("\\|");
        // The pipe is escaped because split takes a regex. For example "7|42|1001|1500|0" gives id
        // 7, user 42, type 1001, rating 1500 and value 0; fewer than five fields throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        int id = Integer.parseInt(parts[0]);
        int user = Integer.parseInt(parts[1]);
        long type = Long.parseLong(parts[2]);
        long rating = Long.parseLong(parts[3]);
        long value = Long.parseLong(parts[4]);
        Rating r = new Rating(id, user, type);
        r.setRating(rating);
        r.setValue(value);
        return r;
    }

    private void loadRating(String text) {
        Rating r = parseRating(text);
        long key = r.getRatingTypeId();
        // Only ratings whose type already has a registered descriptor are kept.
        RatingDescriptor descriptor = findDescriptor(key);
        if (descriptor == null) {
            System.err.println("Warning, missing rating descriptor for: "+key);
        } else {
            storeRating(r);
        }
    }

    private void save() {
        try {
            // FileWriter truncates the file, so the full store is written each time; an
            // IOException here is rethrown unchecked.
            FileWriter fileWriter = new FileWriter(file);
            PrintWriter w = new PrintWriter(new BufferedWriter(fileWriter));
            writeDescriptors(w);
            writeRatings(w);
            w.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeDescriptors(PrintWriter w) {
        for (Long key : getKeys()) {
            for (RatingDescriptor d : getDescriptors(key)) {
                w.print('!');
                w.println(d.toString());
            }
        }
    }

    private void writeRatings(PrintWriter w) {
        for (Integer userId : getUserIds()) {
            // Fields are written in the same order parseRating reads them back.
            for (Rating rating : ratingsFor(userId).values()) {
                w.print('+');
                w.print(rating.getId());
                w.print('|');
                w.print(rating.getUserId());
                w.print('|');
                w.print(rating.getRatingTypeId());
                w.print('|');
                w.print(rating.getRating());
                w.print('|');
                w.print(rating.getValue());
                w.println(); 
            }
        }
    }

    // Descriptor lines are not read back from the file.
    private void skipDescriptor(String text) {
    }

    @Override
    protected void saveRatings(int userId, long key, Collection<Rating> ratings) {
        // Memory is updated first so that the file written next already includes these ratings.
        super.saveRatings(userId, key, ratings);
        save();
    }

    @Override
    public synchronized void registerDescriptor(RatingDescriptor d) {
        // check if we have one
        RatingDescriptor old = findDescriptor(d.getRatingTypeId());
        // An existing descriptor for the same type is updated in place rather than registered
        // again, so objects already holding it see the new values and no duplicate is added.
        if (old == null) {
            super.registerDescriptor(d);
        } else {
            old.setVariantName(d.getVariantName());
            old.setRatingName(d.getRatingName());
            old.setInitialRating(d.getInitialRating());
            old.setInitialValue(d.getInitialValue());
            old.setFormat(d.getFormat());
            old.setOptions(d.getOptions());
        }
    }

}
