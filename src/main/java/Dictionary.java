/*
 * Loads a dictionary from classpath resources under a per-id directory and moves a word cursor
 * through it. loadDictionary must run first: it reads the index tables and one headword per W
 * file. lookup and lookupChinese pick a W file by headword, binary-search the first words of that
 * file's blocks, then scan one block of up to 32 words. These methods set position and blockIndex,
 * which moveBy, readWordAt, readChineseAt, readText and findSectionStart all depend on. The
 * previous, current and next blocks stay in memory so nearby moves and reads need no reload, while
 * entry bytes come per block from N files and decodeEntry turns them into text.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Dictionary {
  /**
   * Total number of words; moveBy keeps position within 0..size-1 and readWordAt returns "" past
   * it.
   */
  private int size;
  private Vector parts = new Vector();
  private String[] splitResult = null;
  private int dictId;
  private int position;
  private int blockIndex;
  private int loadedBlock;
  private byte[] currentBlock;
  private byte[] entryData;
  /**
   * Holds the bytes of the currently open W file, filled by readFully up to this length.
   */
  private byte[] blockBuffer = new byte[11264];
  private int indexCount;
  /**
   * Cumulative block counts per W file: entry i is one past the last global block index in file i,
   * so the last entry is the total block count.
   */
  private short[] blockOffsets;
  private int offsetCount;
  /**
   * Same cumulative counts as blockOffsets, but for the N entry files.
   */
  private short[] rangeOffsets;
  private String[] headwords;
  /**
   * End byte offset of each global block inside its W file; a block starts at the previous block's
   * end, or at 0 when it is the first block of a file.
   */
  private char[] keyOffsets;
  private char[] dataOffsets;
  private int currentBlockFile;
  private int currentNFile;
  /**
   * Number of bytes already consumed from entryStream, so loadEntry can skip forward instead of
   * reopening.
   */
  private int nFileOffset;
  private String resourcePrefix;
  private InputStream blockStream;
  private InputStream entryStream;
  private DataInputStream keyValueStream;
  private byte[] prevBlock;
  private byte[] nextBlock;
  /**
   * Maps a character minus U+4E00 to a sort character; it is only filled for dictionary id 1.
   */
  private char[] charMap;
  /**
   * Set by decodeEntry from the bytes after a 128 marker.
   */
  public String extraText = "";

  final boolean loadDictionary(int id) throws IOException {
    // Resetting these to -1 forces the next lookup and entry read to reopen their files and reload
    // blocks.
    this.position = -1;
    this.blockIndex = -1;
    this.loadedBlock = -1;
    this.currentBlockFile = -1;
    this.currentNFile = -1;
    if (this.blockStream != null) {
      this.blockStream.close();
      this.blockStream = null;
    }
    this.dictId = id;
    // Switching to id 0 drops the char map and hints a garbage collection.
    if (this.dictId == 0) {
      this.charMap = null;
      System.gc();
      Thread.yield();
    }
    // For example, id 1 gives "/1/", so the index is read from "/1/indexData.dat".
    this.resourcePrefix = new StringBuffer().append("/").append(this.dictId).append("/").toString();
    InputStream is = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("indexData.dat").toString());

    DataInputStream dis = new DataInputStream(is);
    // Header layout: two unsigned 16-bit counts, then the total word count as an int, followed by
    // the two short tables.
    this.indexCount = dis.readChar();
    this.offsetCount = dis.readChar();
    this.size = dis.readInt();

    this.blockOffsets = new short[this.indexCount];
    this.rangeOffsets = new short[this.offsetCount];

    for (int i = 0; i < this.indexCount; i++) {
      this.blockOffsets[i] = dis.readShort();
    }

    for (int j = 0; j < this.offsetCount; j++) {
      this.rangeOffsets[j] = dis.readShort();
    }

    // The last cumulative count is the total block count, so keyOffsets gets one end offset per
    // global block; for example, blockOffsets {40, 75} gives 75 entries.
    int keyCapacity = this.blockOffsets[(this.indexCount - 1)];

    this.keyOffsets = new char[keyCapacity];

    for (int k = 0; k < keyCapacity; k++) {
      this.keyOffsets[k] = dis.readChar();
    }
    keyCapacity = this.rangeOffsets[(this.offsetCount - 1)];

    this.dataOffsets = new char[keyCapacity];

    for (int l = 0; l < keyCapacity; l++) {
      this.dataOffsets[l] = dis.readChar();
    }

    this.headwords = new String[this.indexCount];
    // The int before the headwords is read and discarded.
    dis.readInt();
    char c = '\000';
    StringBuffer word = new StringBuffer();

    // headwords are NUL-terminated
    for (int i1 = 0; i1 < this.indexCount; i1++) {
      word.setLength(0);
      for (; (c = dis.readChar()) != 0; ) {
        word.append(c);
      }
      this.headwords[i1] = word.toString();
    }
    dis.close();

    // Only id 1 carries a char map, sized at two bytes per char.
    if (this.dictId == 1) {
      is = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("new_keyvalue.dat").toString());

      this.keyValueStream = new DataInputStream(is);
      int mapSize = this.keyValueStream.available() / 2;

      this.charMap = new char[mapSize];
      int j1 = 0;
      try
      {
        for (j1 = 0; j1 < mapSize; j1++) {
          this.charMap[j1] = this.keyValueStream.readChar();
        }
      } catch (EOFException e) {
        System.out.println(e.toString());
      }
      this.keyValueStream.close();
    }

    return true;
  }

  final boolean lookup(String key)
    throws IOException
  {
    boolean userInputOutOfWordListRange = false;
    int matchSubBlock;
    // Picks the first W file whose headword is not less than the lowercased key; for example,
    // headwords {"cat", "mouse"} and key "dog" select file 1.
    for (matchSubBlock = 0; (matchSubBlock < this.headwords.length) && (
      key
      .toLowerCase()
      .compareTo(
      this.headwords[matchSubBlock]) 
      > 0); matchSubBlock++);
    // A key above every headword falls into the last file, at its last block.
    if (matchSubBlock >= this.headwords.length) {
      matchSubBlock = this.headwords.length - 1;
      userInputOutOfWordListRange = true;
    }

    // The block buffer is reread only when the chosen file differs from the open one or no stream
    // is open.
    if (((this.blockStream != null) && (this.currentBlockFile != matchSubBlock)) || (this.blockStream == null))
    {
      if (this.blockStream != null) {
        this.blockStream.close();
      }
      this.currentBlockFile = matchSubBlock;
      this.blockStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("W").append(this.currentBlockFile).append(".dat").toString());

      readFully(this.blockStream, this.blockBuffer);
    }
    int subLowerBound;
    int subUpperBound;
    if (userInputOutOfWordListRange) {
      // blockOffsets[file] - 1 is the global index of that file's last block.
      this.blockIndex = (this.blockOffsets[this.currentBlockFile] - 1);
    } else {
      // Both bounds are global block indices within the chosen file: lower is its first block,
      // upper its last.
      if (this.currentBlockFile >= 1)
        subLowerBound = this.blockOffsets[(this.currentBlockFile - 1)];
      else {
        subLowerBound = 0;
      }
      subUpperBound = this.blockOffsets[this.currentBlockFile] - 1;

      boolean flag = true;

      // binary search over the first words of the blocks in this file
      StringBuffer blockWord = new StringBuffer();
      while (subUpperBound - subLowerBound > 1) {
        int mid = (subLowerBound + subUpperBound) / 2;
        // keyOffsets[mid - 1] ends block mid - 1, so reading from it yields the first word of
        // block mid. mid is always above lower, so this offset stays inside the same file.
        char offset = this.keyOffsets[(mid - 1)];

        blockWord.setLength(0);
        for (; this.blockBuffer[offset] != 0; offset = (char)(offset + 1))
          blockWord.append((char)this.blockBuffer[offset]);
        int comp;
        if ((comp = key
          .toLowerCase().compareTo(
          blockWord.toString().toLowerCase())) > 0) {
          subLowerBound = mid;
        } else if (comp < 0)
          subUpperBound = mid;
        else {
          subUpperBound = mid; subLowerBound = mid;
        }

        // Once the range narrows to two adjacent blocks ending at the file's last block, upper is
        // raised once so the last block's first word still gets tested. For example, with blocks
        // 0..3 and lower 2, upper becomes 4, mid 3 is probed, and lower can reach 3.
        if (subUpperBound - subLowerBound == 1)
        {
          if ((subUpperBound == this.blockOffsets[this.currentBlockFile] - 1) && 
            (flag)) {
            flag = false;
            subUpperBound++;
          }
        }
      }
      // lower is now the block whose first word is the greatest one not above the key.
      this.blockIndex = subLowerBound;
    }
    int middleBlock = this.blockIndex;
    // Each loader checks which W file it needs and may reload blockBuffer, so the three calls work
    // in any file order.
    loadPreviousBlock();
    loadCurrentBlock(middleBlock);
    loadNextBlock();
    boolean res;
    // A miss that leaves the cursor on slot 31 moves into the next block when the next word starts
    // with the key, so the cursor rests on a prefix match.
    if (!(res = matchInBlock(key)) && ((this.position & 0x1F) == 31)
      && (readWordAt(1).toLowerCase().indexOf(key.toLowerCase()) == 0))
      moveBy(1);
    return res;
  }

  /**
   * Same search as lookup, but each character is mapped through charMap before comparing.
   */
  final boolean lookupChinese(String key)
    throws IOException
  {
      boolean userInputOutOfWordListRange = false;

      StringBuffer buffer = new StringBuffer();

      // 19968 is U+4E00, the first CJK unified ideograph
      for (int i = 0; i < key.length(); i++) {
        // Every key char must lie at or above U+4E00 and within charMap, or the index is out of
        // range.
        buffer.append(this.charMap[(key.charAt(i) - 19968)]);
      }
      int matchSubBlock = 0;

      String mappedKey = buffer.toString();

      for (; (matchSubBlock < this.headwords.length) && (
        mappedKey.compareTo(this.headwords[matchSubBlock]) 
        > 0); matchSubBlock++);
      if (matchSubBlock >= this.headwords.length) {
        matchSubBlock = this.headwords.length - 1;
        userInputOutOfWordListRange = true;
      }

      if (((this.blockStream != null) && (this.currentBlockFile != matchSubBlock)) || (this.blockStream == null))
      {
        if (this.blockStream != null) {
          this.blockStream.close();
        }
        this.currentBlockFile = matchSubBlock;
        this.blockStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("W").append(this.currentBlockFile).append(".dat").toString());

        readFully(this.blockStream, this.blockBuffer);
      }
      int subLowerBound;
      int subUpperBound;
      if (userInputOutOfWordListRange) {
        this.blockIndex = (this.blockOffsets[this.currentBlockFile] - 1);
      } else {
        if (this.currentBlockFile >= 1)
          subLowerBound = this.blockOffsets[(this.currentBlockFile - 1)];
        else {
          subLowerBound = 0;
        }
        subUpperBound = this.blockOffsets[this.currentBlockFile] - 1;

        boolean flag = true;

        StringBuffer blockWord = new StringBuffer();
        while (subUpperBound - subLowerBound > 1) {
          int mid = (subLowerBound + subUpperBound) / 2;
          // As in lookup, this offset is where block mid starts in the buffer.
          int offset = this.keyOffsets[(mid - 1)];
          char chinese = '\000';

          blockWord.setLength(0);

          // words are stored as big-endian UTF-16, terminated by two zero bytes
          for (; 
            ((chinese = (char)(((this.blockBuffer[offset] & 0xFF) << 8) + (this.blockBuffer[(offset + 1)] & 0xFF))) != 
            0); ) {
            offset += 2;
            // Stored words are mapped through charMap too, so both sides are compared in the
            // mapped order.
            blockWord.append(this.charMap[(chinese - 19968)]);
          }

          int comp;
          if ((comp = mappedKey.compareTo(blockWord.toString())) > 0) {
            subLowerBound = mid;
          } else if (comp < 0)
            subUpperBound = mid;
          else {
            subUpperBound = mid; subLowerBound = mid;
          }

          if (subUpperBound - subLowerBound == 1)
          {
            if ((subUpperBound == this.blockOffsets[this.currentBlockFile] - 1) && 
              (flag)) {
              flag = false;
              subUpperBound++;
            }
          }
        }
        this.blockIndex = subLowerBound;
      }
      int middleBlock = this.blockIndex;
      loadPreviousBlock();
      loadCurrentBlock(middleBlock);
      loadNextBlock();

      // The block scan maps the original key itself, so it receives the unmapped key.
      return matchChineseInBlock(key);
  }

  final int moveBy(int delta)
    throws IOException
  {
    // On an out-of-range target, -1000 is returned and position is left unchanged.
    if (this.position + delta < 0) return -1000;
    if (this.position + delta > this.size - 1) return -1000;

    // each block holds 32 words
    if (this.position + delta >> 5 > this.blockIndex) {
      byte[] tmp = this.currentBlock;
      this.currentBlock = this.nextBlock;
      this.prevBlock = tmp;
      this.position += delta;
      this.blockIndex += 1;
      loadNextBlock();
    } else if (this.position + delta >> 5 < this.blockIndex) {
      byte[] tmp = this.currentBlock;
      this.currentBlock = this.prevBlock;
      this.nextBlock = tmp;
      this.position += delta;
      this.blockIndex -= 1;
      loadPreviousBlock();
    } else {
      this.position += delta;
    }return delta; }

  final String readWordAt(int offset) {
    int target;
    if ((target = this.position + offset) > this.size - 1) return "";
    StringBuffer buf = new StringBuffer();
    // The block holding the target is chosen by comparing target >> 5 with blockIndex. The code
    // then skips target % 32 NUL terminators; for example, target 37 skips 5 words of its block.
    if (target >> 5 < this.blockIndex) {
      int n = target % 32;
      int i = 0;
      for (; n > 0; i++) {
        if (this.prevBlock[i] != 0) continue; n--;
      }
      for (; this.prevBlock[i] != 0; i++) buf.append((char)this.prevBlock[i]);
    } else if (target >> 5 > this.blockIndex) {
      int m = target % 32;
      int j = 0;
      for (; m > 0; j++) {
        if (this.nextBlock[j] != 0) continue; m--;
      }
      for (; this.nextBlock[j] != 0; j++) buf.append((char)this.nextBlock[j]);
    } else {
      int l = target % 32;
      int k = 0;
      for (; l > 0; k++) {
        if (this.currentBlock[k] != 0) continue; l--;
      }
      for (; this.currentBlock[k] != 0; k++) buf.append((char)this.currentBlock[k]);
    }
    return buf.toString();
  }

  final String readChineseAt(int offset) {
    int target;
    if ((target = this.position + offset) > this.size - 1) return "";
    StringBuffer buf = new StringBuffer();
    byte[] currBlock;
    if (target >> 5 < this.blockIndex) {
      currBlock = this.prevBlock;
    } else {
      if (target >> 5 > this.blockIndex)
        currBlock = this.nextBlock;
      else
        currBlock = this.currentBlock;
    }
    // Words here are 16-bit big-endian units ending in a two-zero-byte pair, so the scan steps two
    // bytes at a time.
    int n = target % 32;
    int i = 0;

    for (; n > 0; ) {
      if ((currBlock[i] != 0) || (currBlock[(i + 1)] != 0)) {
        i += 2; continue;
      }
      n--; i += 2;
    }

    for (; (currBlock[i] != 0) || (currBlock[(i + 1)] != 0); ) {
      // The char cast drops the sign-extended upper bits, so a high byte of 0x80 or above still
      // gives the right code unit.
      buf.append((char)((currBlock[i] << 8) + (currBlock[(i + 1)] & 0xFF)));
      i += 2;
    }

    return buf.toString();
  }

  final int findSectionStart() throws IOException
  {
    // Entry bytes are cached per block and reloaded only when the cursor's block differs from
    // loadedBlock.
    if (this.position >> 5 != this.loadedBlock) {
      loadEntry(this.position >> 5);
      this.loadedBlock = this.position >> 5;
    }
    int n = this.position & 0x1F;
    int i = 0;
    // entries are separated by four zero bytes
    for (; n > 0; ) {
      // After four zero bytes, i += 3 plus the i++ below steps past the whole separator.
      if ((this.entryData[i] == 0) && (this.entryData[(i + 1)] == 0) && 
        (this.entryData[(i + 2)] == 0) && (this.entryData[(i + 3)] == 0)) {
        n--; i += 3;
      }
      i++;
    }
    // Extra zero padding is skipped, so the result is the index of the entry's first nonzero byte.
    for (; this.entryData[i] == 0; i++);
    return i;
  }

  final String readText()
    throws IOException
  {
    // This method uses blockIndex rather than position >> 5; after lookup or moveBy the two agree.
    if (this.blockIndex != this.loadedBlock) {
      loadEntry(this.blockIndex);
      this.loadedBlock = this.blockIndex;
    }
    int n = this.position & 0x1F;
    int i = 0;

    StringBuffer buf = new StringBuffer(64);
    // Here each single zero byte counts as a boundary between slots.
    for (; n > 0; i++) {
      if (this.entryData[i] != 0) continue; n--;
    }
    for (; this.entryData[i] != 0; i++) {
      buf.append((char)this.entryData[i]);
    }
    return buf.toString();
  }

  private void loadCurrentBlock(int mainBlockIndex) throws IOException {
    int subBlockIndex = 0;

    // Finds the first file whose cumulative count exceeds the block index; for example,
    // blockOffsets {40, 75} and block 52 give file 1.
    for (; mainBlockIndex >= this.blockOffsets[subBlockIndex]; subBlockIndex++);
    if (((this.blockStream != null) && (this.currentBlockFile != subBlockIndex)) || (this.blockStream == null))
    {
      if (this.blockStream != null) {
        this.blockStream.close();
      }
      this.currentBlockFile = subBlockIndex;
      this.blockStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("W").append(this.currentBlockFile).append(".dat").toString());

      readFully(this.blockStream, this.blockBuffer);
    }
    char offset1 = '\000';char offset2 = '\000';
    // When the previous end offset exceeds this block's end, the block is the first in a new file
    // and starts at 0. For example, keyOffsets[39] = 10800 and keyOffsets[40] = 300 make block 40
    // span bytes 0..300.
    offset1 = mainBlockIndex == 0 ? 
      0 : 
      this.keyOffsets[(mainBlockIndex - 1)] <= this.keyOffsets[mainBlockIndex] ? 
      this.keyOffsets[(mainBlockIndex - 1)] : 
      0;
    offset2 = this.keyOffsets[mainBlockIndex];
    // The block is copied out so it survives later reloads of blockBuffer for another file.
    this.currentBlock = new byte[offset2 - offset1];
    System.arraycopy(this.blockBuffer, offset1, this.currentBlock, 0, 
      offset2 - offset1);
  }

  private void loadPreviousBlock() throws IOException {
    int subBlockIndex = 0;
    int mainBlockIndex;

    // At block 0 there is no previous block, and prevBlock keeps its old contents.
    if ((mainBlockIndex = this.blockIndex - 1) < 0) {
      return;
    }
    for (; mainBlockIndex >= this.blockOffsets[subBlockIndex]; subBlockIndex++);
    if (((this.blockStream != null) && (this.currentBlockFile != subBlockIndex)) || (this.blockStream == null))
    {
      if (this.blockStream != null) {
        this.blockStream.close();
      }
      this.currentBlockFile = subBlockIndex;
      this.blockStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("W").append(this.currentBlockFile).append(".dat").toString());

      readFully(this.blockStream, this.blockBuffer);
    }
    char offset1 = '\000';char offset2 = '\000';
    offset1 = mainBlockIndex == 0 ? 
      0 : 
      this.keyOffsets[(mainBlockIndex - 1)] <= this.keyOffsets[mainBlockIndex] ? 
      this.keyOffsets[(mainBlockIndex - 1)] : 
      0;
    offset2 = this.keyOffsets[mainBlockIndex];
    this.prevBlock = new byte[offset2 - offset1];
    System.arraycopy(this.blockBuffer, offset1, this.prevBlock, 0, 
      offset2 - offset1);
  }

  private void loadNextBlock()
    throws IOException
  {
    int subBlockIndex = 0;

    // At the last global block nothing is loaded, and nextBlock keeps its old contents.
    if (this.blockIndex + 1 >= this.blockOffsets[(this.indexCount - 1)])
      return;
    int mainBlockIndex = this.blockIndex + 1; int offset1 = 0; int offset2 = 0;
    // mainBlockIndex is at least 1 here, so no zero check is needed before indexing
    // keyOffsets[mainBlockIndex - 1].
    offset1 = this.keyOffsets[(mainBlockIndex - 1)] <= this.keyOffsets[mainBlockIndex] ? 
      this.keyOffsets[(mainBlockIndex - 1)] : 
      0;
    offset2 = this.keyOffsets[mainBlockIndex];
    this.nextBlock = new byte[offset2 - offset1];
    for (; mainBlockIndex >= this.blockOffsets[subBlockIndex]; subBlockIndex++);
    if (((this.blockStream != null) && (this.currentBlockFile != subBlockIndex)) || (this.blockStream == null))
    {
      if (this.blockStream != null) {
        this.blockStream.close();
      }
      this.currentBlockFile = subBlockIndex;
      this.blockStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix)
        .append("W")
        .append(
        this.currentBlockFile).append(".dat")
        .toString());

      readFully(this.blockStream, this.blockBuffer);
    }
    System.arraycopy(this.blockBuffer, offset1, this.nextBlock, 0, 
      offset2 - offset1);
  }

  private void loadEntry(int mainBlockIndex) throws IOException {
    int subBlockIndex = 0;

    // Chooses the N file the same way loadCurrentBlock chooses a W file, using rangeOffsets.
    for (; mainBlockIndex >= this.rangeOffsets[subBlockIndex]; subBlockIndex++);
    char offset1 = '\000';char offset2 = '\000';
    offset1 = mainBlockIndex == 0 ? 
      0 : 
      this.dataOffsets[(mainBlockIndex - 1)] <= this.dataOffsets[mainBlockIndex] ? 
      this.dataOffsets[(mainBlockIndex - 1)] : 
      0;
    offset2 = this.dataOffsets[mainBlockIndex];

    // reopen the stream when switching files or seeking backwards
    if ((this.currentNFile != subBlockIndex) || (offset1 < this.nFileOffset)) {
      if (this.entryStream != null)
        this.entryStream.close();
      this.currentNFile = subBlockIndex;
      this.entryStream = getClass().getResourceAsStream(new StringBuffer().append(this.resourcePrefix).append("N").append(this.currentNFile).append(".dat").toString());
      this.nFileOffset = 0;
    }

    // The stream only moves forward, so it skips from the last consumed offset to the start of
    // this block.
    new DataInputStream(this.entryStream).skipBytes(offset1 - this.nFileOffset);
    this.entryData = new byte[offset2 - offset1];
    readFully(this.entryStream, this.entryData);
    // Records the end offset so the next forward read can skip from here.
    this.nFileOffset = offset2;
  }

  /**
   * Reads until the buffer is full or the stream ends, as one read may return fewer bytes.
   * Returns the number of bytes read.
   */
  static int readFully(InputStream in, byte[] buffer) throws IOException {
    int n = 0;
    // The loop stops when the buffer is full or a read returns 0 or -1.
    for (int r; n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0; n += r);
    return n;
  }

  private boolean matchInBlock(String search)
  {
    StringBuffer buf = new StringBuffer();
    int j = 0;
    int i = 0;

    search = search.toLowerCase();
    // The scan examines at most 32 NUL-terminated words, comparing them case-insensitively.
    for (j = 0; j < 32; j++) {
      buf.setLength(0);
      for (; this.currentBlock[i] != 0; i++) buf.append((char)this.currentBlock[i]);
      i++;
      String word = buf.toString();

      int comp;
      if ((comp = search.compareTo(word.toLowerCase())) == 0) {
        this.position = (this.blockIndex << 5 | j);
        return true;
      }
      // At the first word above the key, the cursor steps back one slot unless that word starts
      // with the key or the global position is 0. For example, with words "cab" and "cat" and key
      // "car", it lands on "cab". The + allows j = -1, which points to the last word of the
      // previous block.
      if (comp < 0)
      {
        if ((word.toLowerCase().indexOf(search) != 0) && 
          ((this.blockIndex << 5 | j) > 0)) {
          j--;
        }
        this.position = (this.blockIndex << 5) + j;
        return false;
      }
      // The block ended before 32 words, which can happen in the last block.
      if (i > this.currentBlock.length - 2) {
        this.position = (this.blockIndex << 5 | j);
        return false;
      }
    }
    // The key is above all 32 words, so the cursor goes to slot 31; lookup may then advance it.
    this.position = (this.blockIndex << 5 | 0x1F);
    return false;
  }

  private boolean matchChineseInBlock(String search)
  {
    StringBuffer searchChinese = new StringBuffer();
    for (int i = 0; i < search.length(); i++) {
      searchChinese.append(this.charMap[(search.charAt(i) - 19968)]);
    }

    search = searchChinese.toString();
    StringBuffer buf = new StringBuffer();
    int j = 0; int i = 0;
    for (j = 0; j < 32; j++) {
      buf.setLength(0);
      while ((this.currentBlock[i] != 0) || (this.currentBlock[(i + 1)] != 0)) {
        char c = (char)((this.currentBlock[i] << 8) + (this.currentBlock[(i + 1)] & 0xFF));
        buf.append(this.charMap[(c - 19968)]);
        i += 2;
      }
      i += 2;
      String word = buf.toString();

      int comp;
      if ((comp = search.compareTo(word)) == 0) {
        this.position = (this.blockIndex << 5 | j);
        return true;
      }
      // Unlike matchInBlock, the cursor stays on the first greater word with no step back.
      if (comp < 0) {
        this.position = (this.blockIndex << 5 | j);
        return false;
      }
      if (i > this.currentBlock.length - 2) {
        this.position = (this.blockIndex << 5 | j);
        return false;
      }
    }
    // After a full pass j is 32, so position becomes the first slot of the next block.
    this.position = (this.blockIndex << 5) + j;

    return false;
  }

  /**
   * Always yields at least one part, the text after the last delimiter, which may be empty. For
   * example, "a;b;" gives {"a", "b", ""}. The shared Vector is emptied after each call, and
   * splitResult is replaced each time.
   */
  private String[] split(String input, String delim)
  {
    int begin = 0;
    int end = 0;

    while ((end = input.indexOf(delim, begin)) != -1) {
      String word = input.substring(begin, end);
      this.parts.addElement(word);
      begin = end + delim.length();
    }
    String match = input.substring(begin);
    this.parts.addElement(match);

    this.splitResult = new String[this.parts.size()];
    for (int i = 0; i < this.parts.size(); i++) {
      this.splitResult[i] = ((String)this.parts.elementAt(i));
    }

    this.parts.removeAllElements();

    return this.splitResult;
  }

  final String decodeEntry(int pos, int boundary)
  {
    StringBuffer buf = new StringBuffer();

    // Counts runs of consecutive 131 definitions so that each one in a run is numbered.
    int index = 1;

    // The three marker sections are collected apart and appended after all definitions, in the
    // order *, #, $.
    StringBuffer starPos = new StringBuffer();
    StringBuffer hashPos = new StringBuffer();
    StringBuffer dollarPos = new StringBuffer();
    StringBuffer extraTextBuf = new StringBuffer();
    while (true)
    {
      // bytes of 128 and above are section markers
      switch (this.entryData[(pos++)] & 0xFF)
      {
      // A zero byte ends the entry; the final character, normally the trailing newline, is
      // dropped.
      case 0:
        buf.append(starPos.toString());
        buf.append(hashPos.toString());
        buf.append(dollarPos.toString());

        return buf.toString().substring(0, 
          buf.toString().length() - 1);
      case 131: {
        // little-endian UTF-16 text, terminated by two zero bytes
        StringBuffer word = new StringBuffer();
        // The low byte comes first here, unlike the big-endian words in the W files.
        while ((this.entryData[pos] != 0) || (this.entryData[(pos + 1)] != 0)) {
          word.append((char)(((this.entryData[(pos + 1)] & 0xFF) << 8) + (this.entryData[pos] & 0xFF)));
          pos += 2;
        }
        pos += 2;
        // When the next byte is also 131, the current number is written and then incremented. The
        // last item of a run writes its number and resets to 1, so three in a row give "1 ", "2 ",
        // "3 ", and a lone definition gets no number.
        if ((this.entryData[pos] & 0xFF) != 131) {
          if (index != 1) {
            buf.append(index);
            buf.append(" ");
            index = 1;
          }
        } else {
          buf.append(index);
          buf.append(" ");
          index++;
        }
        buf.append(word.toString());
        buf.append("\n");

        break;
      }
      case 134: {
        starPos.append("*\n");
        StringBuffer text = new StringBuffer();

        // Reads ASCII bytes up to the next marker byte of 128 or above, then writes one
        // ';'-separated item per line under "*".
        for (; (this.entryData[pos] & 0xFF) < 128; pos++) text.append((char)this.entryData[pos]);

        String[] parts = null;

        if ((parts = split(text.toString(), ";")).length > 0) {
          for (int i = 0; i < parts.length; i++) {
            starPos.append(parts[i]);
            starPos.append("\n");
          }
        }
        break;
      }
      case 135: {
        hashPos.append("#\n");
        StringBuffer text = new StringBuffer();

        for (; (this.entryData[pos] & 0xFF) < 128; pos++) text.append((char)this.entryData[pos]);

        String[] parts = null;

        if ((parts = split(text.toString(), ";")).length > 0) {
          for (int i = 0; i < parts.length; i++) {
            hashPos.append(parts[i]);
            hashPos.append("\n");
          }
        }
        break;
      }
      case 133: {
        dollarPos.append("$\n");
        StringBuffer text = new StringBuffer();

        for (; (this.entryData[pos] & 0xFF) < 128; pos++) text.append((char)this.entryData[pos]);

        String[] parts = null;

        if ((parts = split(text.toString(), ";")).length > 0) {
          for (int i = 0; i < parts.length; i++) {
            dollarPos.append(parts[i]);
            dollarPos.append("\n");
          }
        }
        break;
      }
      case 129:
        // The code letter after 129 is not consumed here; on the next pass it matches no case and
        // is skipped. An unlisted letter appends only the newline.
        switch ((char)this.entryData[pos]) {
        case 'z':
          buf.append("n.");break;
        case 'a':
          buf.append("adj.");break;
        case 't':
          buf.append("vi.");break;
        case 'c':
          buf.append("conj.");
          break;
        case 's':
          buf.append("abbr.");
          break;
        case 'p':
          buf.append("prep.");break;
        case 'i':
          buf.append("int.");break;
        case 'd':
          buf.append("adv.");break;
        case 'n':
          buf.append("n.");break;
        case 'o':
          buf.append("pron.");break;
        case 'r':
          buf.append("pron.");break;
        case 'x':
          buf.append("vi.");break;
        case 'y':
          buf.append("vi.");break;
        case 'v':
          buf.append("vt.");
        }

        buf.append("\n");

        break;
      case 128:
        // extraText is updated only when at least one byte below 128 follows the 128 marker.
        while ((this.entryData[pos] & 0xFF) < 128) {
          extraTextBuf.append((char)this.entryData[pos]);
          this.extraText = extraTextBuf.toString();

          pos++;
        }
      }
    }
  }
}
