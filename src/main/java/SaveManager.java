/*
 * Persists settings and a snapshot of the running game in the record store "RYW". saveGame writes
 * the sound and music flags as one-byte records 1 and 2 and the output of serialize as record 3,
 * adding records when the store holds fewer than three and overwriting them otherwise. serialize
 * and deserialize walk the same fixed field order over midlet.game with DataOutputStream and
 * DataInputStream. No lengths or version are stored, so the two must be changed together, and the
 * game's arrays must have the same lengths when reading as when writing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
    public boolean soundOff;
    public boolean musicOff;
    public int progress;
    public boolean completed;
    public boolean paused;
    // The best totalScore of a finished game, shown under "High Score".
    public int highScore;
    private Skelton midlet;
    /**
     * Set by saveGame from the record count; makes writeRecord append new records instead of
     * overwriting existing ones.
     */
    private boolean newRecord;

    public SaveManager(Skelton midletInstance) {
        this.midlet = midletInstance;
    }

    /**
     * Returns null if any write throws, since byteArr is assigned only after the last write. The
     * size is 31 bytes plus 2 per element of the ten short arrays: six ints (24 bytes), five
     * booleans (5) and two bytes (2).
     */
    private byte[] serialize() {
        ByteArrayOutputStream byteOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] byteArr = null;

        try {
            byteOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteOutputStream);
            dataOutputStream.writeInt(this.progress);
            dataOutputStream.writeBoolean(this.paused);
            dataOutputStream.writeBoolean(this.completed);
            // writeByte keeps only the low 8 bits and readByte sign-extends. Level and hitStreak
            // therefore round-trip only within -128..127.
            dataOutputStream.writeByte(this.midlet.game.level);
            dataOutputStream.writeInt(this.midlet.game.score);
            dataOutputStream.writeInt(this.midlet.game.lives);
            dataOutputStream.writeByte(this.midlet.game.hitStreak);
            dataOutputStream.writeBoolean(this.midlet.game.levelComplete);
            dataOutputStream.writeBoolean(this.midlet.game.bonusActive);
            dataOutputStream.writeBoolean(this.midlet.game.gameOver);

            // writeShort keeps the low 16 bits, so element values round-trip only within
            // -32768..32767.
            byte i;
            for(i = 0; i < this.midlet.game.arrowDirection.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.arrowDirection[i]);
            }

            for(i = 0; i < this.midlet.game.arrowX.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.arrowX[i]);
            }

            for(i = 0; i < this.midlet.game.arrowY.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.arrowY[i]);
            }

            for(i = 0; i < this.midlet.game.arrowSpeed.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.arrowSpeed[i]);
            }

            for(i = 0; i < this.midlet.game.arrowState.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.arrowState[i]);
            }

            for(i = 0; i < this.midlet.game.targetX.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.targetX[i]);
            }

            for(i = 0; i < this.midlet.game.targetY.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.targetY[i]);
            }

            for(i = 0; i < this.midlet.game.targetState.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.targetState[i]);
            }

            for(i = 0; i < this.midlet.game.enemyX.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.enemyX[i]);
            }

            for(i = 0; i < this.midlet.game.enemyY.length; ++i) {
                dataOutputStream.writeShort(this.midlet.game.enemyY[i]);
            }

            dataOutputStream.writeInt(this.midlet.game.totalScore);
            dataOutputStream.writeInt(this.midlet.game.timeLeft);
            // the score is stored a second time at the end of the record
            dataOutputStream.writeInt(this.midlet.game.score);
            System.out.println("in write condition.........");
            byteArr = byteOutputStream.toByteArray();
        } catch (Exception e) {
            System.out.println("compdb  " + e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception e) {
            }

            try {
                byteOutputStream.close();
            } catch (Exception e) {
                System.out.println("compdb  " + e);
            }

        }

        return byteArr;
    }

    /**
     * Reads serialize's layout in the same order into this object and midlet.game. On short or
     * malformed input a read throws and the error is printed; fields already read keep their new
     * values and the rest keep their old ones.
     */
    final void deserialize(byte[] byteArr) {
        DataInputStream dataInputStream = null;

        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArr));
            this.progress = dataInputStream.readInt();
            this.paused = dataInputStream.readBoolean();
            this.completed = dataInputStream.readBoolean();
            this.midlet.game.level = dataInputStream.readByte();
            // Called before the remaining fields are read, so the saved values read below take
            // precedence over any that loadLevel sets.
            this.midlet.game.loadLevel();
            this.midlet.game.score = dataInputStream.readInt();
            this.midlet.game.lives = dataInputStream.readInt();
            this.midlet.game.hitStreak = dataInputStream.readByte();
            this.midlet.game.levelComplete = dataInputStream.readBoolean();
            this.midlet.game.bonusActive = dataInputStream.readBoolean();
            this.midlet.game.gameOver = dataInputStream.readBoolean();

            byte i;
            for(i = 0; i < this.midlet.game.arrowDirection.length; ++i) {
                this.midlet.game.arrowDirection[i] = dataInputStream.readShort();
                System.out.println("midlet.game.arrowDirection[" + i + "]   " + this.midlet.game.arrowDirection[i]);
            }

            for(i = 0; i < this.midlet.game.arrowX.length; ++i) {
                this.midlet.game.arrowX[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.arrowY.length; ++i) {
                this.midlet.game.arrowY[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.arrowSpeed.length; ++i) {
                this.midlet.game.arrowSpeed[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.arrowState.length; ++i) {
                this.midlet.game.arrowState[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.targetX.length; ++i) {
                this.midlet.game.targetX[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.targetY.length; ++i) {
                this.midlet.game.targetY[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.targetState.length; ++i) {
                this.midlet.game.targetState[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.enemyX.length; ++i) {
                this.midlet.game.enemyX[i] = dataInputStream.readShort();
            }

            for(i = 0; i < this.midlet.game.enemyY.length; ++i) {
                this.midlet.game.enemyY[i] = dataInputStream.readShort();
            }

            this.midlet.game.totalScore = dataInputStream.readInt();
            this.midlet.game.timeLeft = dataInputStream.readInt();
            // The second score copy is read last and wins; serialize writes the same value in both
            // places.
            this.midlet.game.score = dataInputStream.readInt();
            System.out.println("in read condition..  " + this.midlet.game.totalScore);
            return;
        } catch (Exception e) {
            System.out.println("erroe in read data  " + e);
            return;
        } finally {
            try {
                // A null byteArr makes the stream constructor throw, leaving dataInputStream null;
                // the close then throws, and the empty catch absorbs it.
                dataInputStream.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * idx is used only by setRecord, while addRecord lets the store assign the next id. Failures
     * are printed and swallowed, so saveGame goes on to the remaining records.
     */
    private void writeRecord(RecordStore recordStore, byte[] buf, int idx) {
        try {
            if (this.newRecord) {
                recordStore.addRecord(buf, 0, buf.length);
            } else {
                recordStore.setRecord(idx, buf, 0, buf.length);
            }
        } catch (RecordStoreNotFoundException e) {
            System.out.println("Ex1 in insertData for id=" + idx);
        } catch (Exception e) {
            System.out.println("Ex2 in insertData for id=" + idx);
        }

    }

    /**
     * On a store with fewer than three records, the level is reset to 1 and reloaded before
     * serialize runs, so the first save holds level 1 rather than the current level. Exceptions
     * from opening or closing the store are swallowed.
     */
    public final void saveGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("RYW", true);
            int numRecords = recordStore.getNumRecords();
            if (numRecords < 3) {
                this.newRecord = true;
                this.midlet.game.level = 1;
                this.midlet.game.loadLevel();
            } else {
                this.newRecord = false;
            }

            // records 1 and 2 are one-byte flags, record 3 holds the game state
            byte[] buf = new byte[1];
            if (!this.soundOff) {
                // Byte 1 means on, so each stored byte is the inverse of soundOff or musicOff.
                buf[0] = 1;
            } else {
                buf[0] = 0;
            }

            this.writeRecord(recordStore, buf, 1);
            if (!this.musicOff) {
                buf[0] = 1;
            } else {
                buf[0] = 0;
            }

            this.writeRecord(recordStore, buf, 2);
            // If serialize failed, buf is null and writeRecord reports the resulting exception
            // through its generic catch.
            buf = this.serialize();
            this.writeRecord(recordStore, buf, 3);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }
}
