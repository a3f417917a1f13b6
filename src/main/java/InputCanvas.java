/*
 * Runs a two-way dictionary lookup screen with three areas: the typed query in a header bar, a
 * column of candidate headwords read from the Dictionary engine, and a word-wrapped explanation of
 * the current entry that pages with LEFT/RIGHT. Letters are typed by multi-tap on keys 2–9 with a
 * two-second timeout, and every change to the query runs searchEnglish, which calls engine.lookup
 * and then fillLines to read maxPage+1 rows. handleInput picks the mode from its input: a run of
 * CJK characters loads dictionary 1 and sets chineseMode, while letters load dictionary 0.
 * inputText, engine, chineseMode and symbolImages are static, so every instance shares them. paint
 * asks the engine for the explanation again on each repaint.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class InputCanvas extends Canvas implements CommandListener{
	/**
	 * Created on first use in showPinyinInput and kept for later calls.
	 */
	private PinyinCanvas pinyinScreen; 	
	/**
	 * The active* fields point at either the narrow or the wide panel images, as chosen by
	 * setLayout.
	 */
	private Image titleImage=null,listImage=null,explainImage=null,
	wideListImage=null,wideExplainImage=null,
	activeListImage=null,activeExplainImage=null,
	enImage = null,								
	buttonDownImage=null,buttonUpImage=null; 	
	/**
	 * explainX and textX are set by setLayout. iconHeight is the height of the first symbol image.
	 */
	private int titleHeight,explainX,iconHeight,
	textX; 						
	/**
	 * X pixel of the header caret. keyPressed also uses it to decide how much of inputText to keep
	 * when it builds the next word.
	 */
	private int cursorX;
	/**
	 * Scratch storage for splitString, emptied at the end of each call.
	 */
	private Vector lineBuffer=new Vector(); 
	private String currentWord = "boy";		//eg "boy"

	private int listHeight,panelHeight,listColumnWidth,explainWidth;

	private int screenWidth,screenHeight;
	/**
	 * Parallel to symbolImages: a character equal to allowedCharCodes[j] is drawn with the image
	 * loaded from /pic/j.png. Its 45 entries match SYMBOL_COUNT.
	 */
	private static int[] allowedCharCodes={
		97,98,99,100,101,
		102,103,104,105,106,
		107,108,109,110,111,
		112,114,115,116,117,
		118,119,120,121,122,
		1,2,3,4,6,
		11,15,16,25,28,
		29,30,31,91,93,
		59,39,46,44,58};
	/**
	 * Twenty-six start-up words. The constructor and the # key pick one at random as the initial
	 * English query.
	 */
	private final String[] sampleWords = {	
		"apple","boy","car","dad","early",
		"fine","girl","hot","idea","joke",
		"key","low","money","nothing","ok",
		"people","quote","red","star","tonight",
		"union","victory","win","Xmas","yellow",
	"zero"};
	/**
	 * Row k holds the letters cycled by key NUM(k+2). Each row's length equals keyCycleLengths[k].
	 */
	private final char keyLetters[][] = {
		{'a','b','c'},
		{'d','e','f'},
		{'g','h','i'},
		{'j','k','l'},
		{'m','n','o'},
		{'p','q','r','s'},
		{'t','u','v'},
		{'w','x','y','z'}
	};
	/**
	 * Shows currentWord in the header and looks it up in English. It then clears and refills the
	 * list from the engine's current position. IOExceptions are only printed.
	 */
	private void initialize(){
		try {
			setText(currentWord);
			searchEnglish(currentWord);
			clearLines();
			fillLines();

		}catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * The order of steps matters: loadImages must run before setLayout, which reads listImage's
	 * width, and lineHeight must be set before maxPage. maxTextWidth is scaled by screenWidth/208,
	 * so a 240-pixel screen gives 112*240/208 = 129.
	 */
	public InputCanvas(ChEnDictionary app,int dictIndex,int dictLang){

		screenWidth=getWidth();
		screenHeight=getHeight();
		engine=new Dictionary();

		// Any failure to load dictionary 0 is swallowed.
		try {
			engine.loadDictionary(0);
			chineseMode=false;
		}catch (Exception e) {
		}
		this.app=app;
		selectedIndex=0;
		this.cursorX= LEFT_MARGIN; 
		inputText="";	
		pendingChar='\0';	
		currentChar='\0'; 
		firstPress=true;
		canInput=true;	
		pageNo=1;
		lines=new Vector();
		lineHeight=font.getHeight();

		// randomIndex(0,sampleWords.length) covers every index of sampleWords.
		this.currentWord = sampleWords[this.randomIndex(0,sampleWords.length)];
		this.loadImages();
		maxTextWidth=maxTextWidth*screenWidth/208;
		// The list area leaves out the 25-pixel title bar plus 6 pixels. For example, a 320-pixel
		// screen gives 289.
		listHeight=screenHeight-TITLE_BAR_HEIGHT-6;
		panelHeight=screenHeight-TITLE_BAR_HEIGHT-6;
		this.setLayout(false);

		// maxPage is the index of the last list row, so the list holds maxPage+1 rows. With
		// listHeight 289 and lineHeight 15, (289-15)/15 = 18, which gives 19 rows.
		maxPage=(listHeight-lineHeight)/lineHeight; 

		initialize();
		addCommand(exitCommand);
		addCommand(deleteCommand);
		this.setCommandListener(this);
		// The canvas puts itself on screen once initialize has filled the list.
		ChEnDictionary.display.setCurrent(this);
	}

	/**
	 * Returns the absolute value of nextInt() % max, so the result lies in 0..max-1.
	 */
	private int randomIndex(int min, int max){
		Random  random = new Random();
		int rNum = random.nextInt()%max;
		if(rNum<0) rNum = -rNum;
		return rNum;
	}

	/**
	 * In English layout the list column is the narrow one. On a 208-pixel screen that means
	 * listColumnWidth 72, explainWidth 118 and textX 86. In Chinese layout the wide explanation
	 * image becomes the list background and the column widths swap with an 8-pixel shift, giving
	 * 110, 80 and textX 124. Requires the images from loadImages.
	 */
	private void setLayout(boolean chinese){
		if (!chinese) {
			this.activeListImage=this.listImage;
			this.activeExplainImage=this.explainImage;
			this.explainX=activeListImage.getWidth();
			this.listColumnWidth = LIST_TEXT_WIDTH *screenWidth/208;
			this.explainWidth = EXPLAIN_TEXT_WIDTH *screenWidth/208;
			this.textX=TEXTX *screenWidth/208;
		}else{
			this.activeListImage=this.wideExplainImage;
			this.activeExplainImage=this.wideListImage;
			this.explainX=activeListImage.getWidth();
			this.listColumnWidth = (EXPLAIN_TEXT_WIDTH *screenWidth/208)-8;
			this.explainWidth = (LIST_TEXT_WIDTH *screenWidth/208)+8;
			this.textX=132 *screenWidth/208-8;

		}
	}

	/**
	 * Returns null instead of throwing when the resource cannot be created.
	 */
	private Image loadImage(String path) {
		try {
			return Image.createImage(path);
		}catch(Exception e){return null;}
	}

	/**
	 * Loads the 45 symbol images, then the title and English badge, using separate assets for
	 * screens 128 pixels wide or narrower. enX starts at 123 and is scaled by width/208 on larger
	 * screens, so 240 gives 141. Panels split the width at 81/208: a 208-pixel screen gives a list
	 * of 81 and an explanation of 127, and the wide versions 89 and 119.
	 */
	private void loadImages(){
		InputCanvas.symbolImages=new Image[SYMBOL_COUNT];
		for(int i=0;i<SYMBOL_COUNT;i++){
			InputCanvas.symbolImages[i]=this.loadImage("/pic/"+String.valueOf(i)+".png");
		}
		this.iconHeight = InputCanvas.symbolImages[0].getHeight();
		if(screenWidth<=128){

			titleImage=this.scaleImage(this.loadImage("/images/title128.png"),screenWidth,TITLE_BAR_HEIGHT);
			titleHeight=titleImage.getHeight();
			enImage = this.scaleImage(this.loadImage("/images/en128.png"),17*screenWidth/128,18);
			enX = 73 * screenWidth / 128;
		}else{
			titleImage=this.scaleImage(this.loadImage("/images/title.png"),screenWidth,TITLE_BAR_HEIGHT);
			titleHeight=this.titleImage.getHeight();
			enImage = this.scaleImage(this.loadImage("/images/en.png"),26*screenWidth/208,18);
			enX = enX * screenWidth / 208;
		}
		int listWidth = 81 * screenWidth / 208;
		// This local shadows the panelHeight field and leaves out the extra 6 pixels the field
		// subtracts.
		int panelHeight = screenHeight - TITLE_BAR_HEIGHT ;
		listImage=this.scaleImage(this.loadImage("/images/list.png"),listWidth,panelHeight);
		explainImage=this.scaleImage(this.loadImage("/images/explain.png"),screenWidth-listWidth,panelHeight);
		wideListImage=this.scaleImage(this.loadImage("/images/list.png"),listWidth+8,panelHeight);
		wideExplainImage=this.scaleImage(this.loadImage("/images/explain.png"),screenWidth-wideListImage.getWidth(),panelHeight);
		buttonDownImage=this.loadImage("/images/buttondown.png");
		buttonUpImage=this.loadImage("/images/buttonup.png");
	}

	
	/**
	 * Drawing order is: title bar, the EN badge in English mode only, both panels, header text,
	 * caret, list rows, then the wrapped explanation page and the paging arrows. The arrows depend
	 * on pageCount, which drawPage recomputes within the same paint.
	 */
	public final void paint(Graphics g){
		g.drawImage(this.titleImage,0,0,Graphics.TOP|Graphics.LEFT);
		if (!chineseMode) {
			g.drawImage(this.enImage,enX,4,Graphics.TOP|Graphics.LEFT);
		}

		g.drawImage(this.activeListImage,0,this.titleHeight,Graphics.TOP|Graphics.LEFT);
		g.drawImage(this.activeExplainImage,this.explainX,this.titleHeight,Graphics.TOP|Graphics.LEFT);
		
		if(inputText!=null&&inputText.length()>0){
			if(!chineseMode){
			g.setColor(0x0000FF);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			
				g.drawString(inputText,LEFT_MARGIN,7,Graphics.TOP|Graphics.LEFT);
			} else{			
				// In Chinese mode each character is drawn as a glyph image from imageCache, keyed
				// by its hex code. Drawing stops once the drawn width has passed maxTextWidth, and
				// cursorX ends just after the last glyph drawn.
				char []chars=inputText.toCharArray();		
				int realLineWidth = 0;
				int posXInBar = INPUTLINE_LEFTPAD; 
				for(int i=0;i<chars.length;i++){
					if(realLineWidth>maxTextWidth)break; 
					try {
						String key = Integer.toHexString(chars[i]);
							g.drawImage(ChEnDictionary.imageCache.loadImage(key),posXInBar,5,Graphics.TOP|Graphics.LEFT);
						
						posXInBar+=glyphSize; 
						realLineWidth+=glyphSize;
						cursorX=posXInBar;
						
					} catch (Exception e) {
						try {
						g.drawImage(Image.createImage("/2/notfind.png"),posXInBar,5,Graphics.TOP|Graphics.LEFT);
						posXInBar+=glyphSize; 
						realLineWidth+=glyphSize;
						cursorX=posXInBar;
						} catch (Exception e2) {
							
						}
					}
							

				}
			}
		}

		
		g.setColor(0x808080); 
		g.drawLine(cursorX,5,cursorX,20); 
		g.setColor(0x000); 
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if(lines!=null){
			for(int i=0;i<lines.size();i++){
				drawCandidate(g,lines.elementAt(i).toString(),i);
			}
		}
		try{	
			// English mode decodes the entry found by findSectionStart. Chinese mode reads raw
			// text and numbers its semicolon-separated senses, so "a;b;c" becomes "1 a\n2 b\n3 c".
			String explainText="";
			// Cleared before decoding so that extraText left over from the previous entry is not
			// drawn again by drawPage.
			engine.extraText="";		
			if(!chineseMode){
				explainText=engine.decodeEntry(engine.findSectionStart(),MODE_FROM_ENGLISH); 
			}else{
				explainText=engine.readText(); 
				int semiIndex=explainText.indexOf(';');
				if(semiIndex!=-1){
					int lineNo=1;
					explainText=lineNo+" "+explainText;
					// Each pass replaces the first remaining ';' with a newline plus the next
					// number.
					while((semiIndex=explainText.indexOf(';'))!=-1){ 
						lineNo+=1;
						explainText=explainText.substring(0,semiIndex)+"\n"+lineNo+" "+explainText.substring(semiIndex+1);

					}
				}
			}
			// explainBuffer holds the line being built and newExplainBuffer collects the finished
			// lines, each ending in '\n'.
			StringBuffer explainBuffer=new StringBuffer(); 
			StringBuffer newExplainBuffer=new StringBuffer(); 
			int lineWidth=0; 
			int charWidth=0;
			String key;
			char []chars=explainText.toCharArray();
			int tempIndex=0;
		loop:for(int i=0;i<chars.length;i++){
			 key = Integer.toHexString(chars[i]);
			// A hex code shorter than four digits means the character is below 0x1000 and is
			// measured with the font. Anything else counts as one glyph of glyphSize pixels.
			if(key.length()<4){
				charWidth=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(chars[i]);
			}else{
				charWidth=glyphSize;
			}
			lineWidth+=charWidth;
			// A newline ends the line. An empty line is not appended, so blank lines disappear.
			if(chars[i]=='\n'){
				if(explainBuffer.length()>0){
					newExplainBuffer.append(explainBuffer.toString()+"\n");
				}
				explainBuffer.delete(0,explainBuffer.length());
				lineWidth=0;
			}else{
			explainBuffer.append(chars[i]);	
			
			// On overflow in English mode the character that overflowed starts the next line. In
			// Chinese mode the code backs up to the last space and rewinds i so the following word
			// is read again. For example, with buffer "one two" overflowing on the final 'o', j is
			// 3, i moves back 3 to the space, "one" is flushed, and the next pass resumes at 't'.
			// If no space is found the line keeps growing.
			if(lineWidth>=this.explainWidth){
				if(!chineseMode){ 
					tempIndex=explainBuffer.length()-1;
					
					explainBuffer.deleteCharAt(tempIndex);
					newExplainBuffer.append(explainBuffer.toString()+"\n");
					explainBuffer.delete(0,explainBuffer.length());
					explainBuffer.append(chars[i]);	
					lineWidth=charWidth;
				}
				else if(explainBuffer.charAt(explainBuffer.length()-1)!=' '){ 
					for(int j=explainBuffer.length()-1;j>=0;j--){
						if(explainBuffer.charAt(j)==' '){
							tempIndex=explainBuffer.length();
							i-=(tempIndex-j-1);
							explainBuffer.delete(j,tempIndex); 
							newExplainBuffer.append(explainBuffer.toString()+"\n");
							explainBuffer.delete(0,explainBuffer.length());
							lineWidth=0;
							continue loop;
						}
					}//END for j
			
				}
				else{ 	
					newExplainBuffer.append(explainBuffer.toString()+"\n");
					explainBuffer.delete(0,explainBuffer.length());
					lineWidth=0;
				}
			}
			if(i==chars.length-1){
					if(newExplainBuffer.length()>0){
						newExplainBuffer.append(explainBuffer.toString());
					}
					else{
						newExplainBuffer=explainBuffer;	
					}
					break;
				}
			
			}
			} 
			// linesPerPage still holds the value from the previous drawPage call. On the first
			// paint it is 0, so the page starts at row 0.
			this.wrappedLines=splitString(newExplainBuffer.toString(),"\n");
			this.drawPage(g,(pageNo-1)*linesPerPage);

		}catch(IOException e){
			System.out.println(e.toString());
		}

		if(this.pageNo<this.pageCount){
			g.drawImage(this.buttonDownImage,screenWidth-4,screenHeight-2,Graphics.BOTTOM|Graphics.RIGHT);
		}
		if(this.pageNo>1){
			g.drawImage(this.buttonUpImage,screenWidth-4,29,Graphics.TOP|Graphics.RIGHT);
		}
	}


	/**
	 * Null becomes "". In English the caret sits after the text's measured width. In Chinese it
	 * moves 14 pixels per character, so three characters put it at 3*14+4 = 46. canInput is only
	 * ever switched on here.
	 */
	private void setText(String newText){
		if (newText == null) newText = "";
		inputText = newText;
		if(!chineseMode)
		cursorX=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charsWidth(inputText.toCharArray(),0,inputText.length())+LEFT_MARGIN;
		else
			cursorX=inputText.length()*glyphSize+LEFT_MARGIN;
		if (cursorX < maxTextWidth){
			canInput = true;
		}

	}
	private void clearLines(){
		if(lines!=null)lines.removeAllElements();
	}

	private void addLine(String line){
		lines.addElement(line);
	}

	/**
	 * Reads rows at offsets 0..maxPage from the engine's current position, then repaints
	 * synchronously.
	 */
	private void fillLines(){
		String word ;
		for(int i=0;i<=maxPage;i++){
			word = engine.readWordAt(i); 
			addLine(word);
		}
		this.refresh();
	}

	private void refresh(){
		// serviceRepaints blocks until the pending paint has finished.
		repaint();
		serviceRepaints();
	}

	/**
	 * A row's top y is index*lineHeight+30 in English and index*glyphSize+30 in Chinese. The
	 * selected row is filled 0x8080ff and the others white. English text is cut at the first
	 * character that pushes the total past listColumnWidth: with 6-pixel characters and a 72-pixel
	 * column, 12 characters are kept.
	 */
	private void drawCandidate(Graphics g,String candidate,int index){
		if(!chineseMode){
		String shownCandidate=candidate;
			if(index==selectedIndex){
				g.setColor(0x8080ff);
				g.fillRect(5, index*lineHeight+30, listColumnWidth, lineHeight);
			}else{
				g.setColor(0xFFFFFF);
				g.fillRect(5, index*lineHeight+30, listColumnWidth, lineHeight);
			}
			g.setColor(0x000000);
			char[]c=shownCandidate.toCharArray();
			int w=0;
			for(int i=0;i<c.length;i++){
				w+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(c[i]);
				if(w>listColumnWidth){
					shownCandidate=shownCandidate.substring(0,i);
					break;
				}
			}
			g.drawString(shownCandidate,6,index*lineHeight+30,Graphics.TOP|Graphics.LEFT);
		}else{//绘制中文词 
			if(index==selectedIndex){
				g.setColor(0x8080ff);
				g.fillRect(5, index*glyphSize+30, listColumnWidth, glyphSize);
			}else{
				g.setColor(0xFFFFFF);
				g.fillRect(5, index*glyphSize+30, listColumnWidth, glyphSize);
			}

			char []chars=candidate.toCharArray();
			int realLineWidth = 0;
			int posXInBar = 5;
			int verticalPos = index*glyphSize+30;
			for(int i=0;i<chars.length;i++){
				// The width test comes before drawing, so the last glyph may cross the column
				// edge.
				if(realLineWidth>listColumnWidth)break;
				try {
					String key = Integer.toHexString(chars[i]);
						g.drawImage(ChEnDictionary.imageCache.loadImage(key),posXInBar,verticalPos,Graphics.TOP|Graphics.LEFT);
					posXInBar+=glyphSize; 
					realLineWidth+=glyphSize; 

				} catch (Exception e) {

					try {
						g.drawImage(Image.createImage("/2/notfind.png"),posXInBar,verticalPos,Graphics.TOP|Graphics.LEFT);
						posXInBar+=glyphSize; 
						realLineWidth+=glyphSize;
					} catch (Exception e2) {

					}
				}

			}

		}
	}
	/**
	 * moveBy(-1) shifts the engine position, or returns -1000 when nothing lies before it.
	 * If the selection is already at the top, the list scrolls: the
	 * bottom row is dropped and readWordAt(0) or readChineseAt(0) is inserted at the top. The
	 * header is then set to the selected row trimmed by fitText, and the page goes back to 1.
	 */
	private void moveUp(){
		int moved=0;
		int newIndex=selectedIndex-1;
		try{		
		moved=engine.moveBy(-1);
		}catch(IOException e){};	
		if(newIndex<0){
			newIndex=0;
			// -1000: no more entries in this direction
			if(moved!=-1000){
			String item ;
			if(!chineseMode){
			  item=engine.readWordAt(0);
			}
			else{
			   item=engine.readChineseAt(0);
			}
			this.removeLine(maxPage);
			lines.insertElementAt(item,0); 
			}
		}
		if(lines.elementAt(newIndex).toString()=="")return;else{
			selectedIndex=newIndex;}

	
		pageNo=1;
		setText(fitText(lines.elementAt(selectedIndex).toString()));
		if (cursorX < maxTextWidth){
			canInput = true;
		}
		repaint();
	}

	/**
	 * Mirror of moveUp: at the bottom row the first row is dropped and the newly read row is
	 * appended.
	 */
	private void moveDown(){
		int moved=0;
		int newIndex=selectedIndex+1;
		try{		
		moved=engine.moveBy(1);
		}catch(IOException e){};	
		if(newIndex>maxPage){
			newIndex=maxPage;
			// -1000: no more entries in this direction
			if(moved!=-1000){ 
					String item ;
					if(!chineseMode){
					  item=engine.readWordAt(0);
					}
					else{
					   item=engine.readChineseAt(0);
					}
					this.removeLine(0);
					this.addLine(item);
			}
		}
		if(lines.elementAt(newIndex).toString()=="")return;else{
			selectedIndex=newIndex;}

		
		pageNo=1;
		setText(fitText(lines.elementAt(selectedIndex).toString()));
		if (cursorX < maxTextWidth){
			canInput = true;
		}
		repaint();
	}

	private void removeLine(int line){
		lines.removeElementAt(line);
	}

	/**
	 * Portable key names are checked first and return early. The raw key-code switch below handles
	 * everything else.
	 */
	protected final void keyPressed(int keyCode){
	 String keyName=this.getKeyName(keyCode);
	 
	 if(keyName.equals("DOWN")){
		 	moveDown();
		 	return;
		 }
	 
	 if(keyName.equals("UP")){
			moveUp();
			return;
		 }
	 if(keyName.equals("LEFT")){
			pageNo--;
			if(pageNo<1){
				pageNo=1;
			}
			repaint();
			return;
		 }
	 if(keyName.equals("RIGHT")){
			pageNo++;
			if(pageNo>pageCount){
				pageNo=pageCount;
			}
			repaint();
			return;
		 }
	 if(keyName.equals("FIRE")){
			repaint();
			return;
		 }
	 if(keyName.equals("SOFT1")||keyName.equals("END")){
			this.app.exitApp();
		 return;
		 }
	 if(keyName.equals("SOFT2")||keyName.equals("CLEAR")){
		 if(inputText!=null&&inputText.length()>0)
			this.deleteLastChar();
		 return;
		 }


try{
		int keyIndex;
		// Codes from KEY_STAR (42) to KEY_NUM9 (57) open the Pinyin screen in Chinese mode. In
		// English mode they are ignored once canInput is false.
		if(keyCode>=KEY_STAR&&keyCode<=KEY_NUM9){
			if(chineseMode){
				showPinyinInput();
				return;
			}else if(!canInput){	
				return;
			}
		}
		
		switch(keyCode){
		case KEY_NUM1:
				return;
		case KEY_NUM0:
				return;
		case KEY_STAR:
			return;
			
		// # toggles the mode. Leaving Chinese mode picks a random sample word, reloads dictionary
		// 0 and searches it. Entering Chinese mode switches to the wide layout and sets maxPage
		// per glyph row, so listHeight 289 gives (289-14)/14 = 19. It then opens Pinyin input; chineseMode
		// itself is set later, by handleInput.
		case KEY_POUND: 
			if(chineseMode){	
		 setLayout(false);
		maxPage=(listHeight-lineHeight)/lineHeight; //重设每页项目数
		currentWord = sampleWords[this.randomIndex(0,sampleWords.length)];
		inputText=currentWord; 
		cursorX= LEFT_MARGIN; 
		engine.loadDictionary(0);
		chineseMode=false;
		searchEnglish(currentWord);
		return;
		 } else{	 
			 setLayout(true);
			 this.maxPage=(this.listHeight-glyphSize)/glyphSize;
			 this.showPinyinInput();
		}
			return;

		case -1: //up
			this.moveUp();
			return;

		case -2: //down
			this.moveDown();
			return;

		case -4: //right
			pageNo++;
			if(pageNo>pageCount){
				pageNo=pageCount;
			}
			repaint();
			return;
		case -3: //left
			pageNo--;
			if(pageNo<1){
				pageNo=1;
			}
			repaint();
			return;

		case -5: //fire
			repaint();
			return;
			

		case -7:
		case -8: //right soft key / clear
			if(inputText!=null&&inputText.length()>0)
				this.deleteLastChar();
			return;


		case -6:
		case -11: //left soft key / end
			app.exitApp();
			return;

		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
			break;

		default:
			return;
			
		} 

		
		// keyIndex 0..7 maps keys 2..9. A press more than 2 s after that key's previous press, or
		// after another key started the letter, starts a new letter: pendingChar becomes the row's
		// first letter and currentChar is cleared. The count then advances modulo keyCycleLengths.
		// Pressing 2 quickly four times gives 'a', 'b', 'c', 'a'. lastPressTimes starts at 0, so the
		// first press of any key always starts a new letter.
		keyIndex=keyCode-KEY_NUM2;
		currentChar=keyLetters[keyIndex][pressCounts[keyIndex]]; 
		if(System.currentTimeMillis()-lastPressTimes[keyIndex]>=2*1000||pendingChar!=keyLetters[keyIndex][0]){ 
			pendingChar=keyLetters[keyIndex][0];
			pressCounts[keyIndex]=0;
			currentChar='\0';
		}

		lastPressTimes[keyIndex]=System.currentTimeMillis(); //重记时间.
		pressCounts[keyIndex]+=1; //计数循环加一.
		if(pressCounts[keyIndex]>=keyCycleLengths[keyIndex]){ 
			pressCounts[keyIndex]=0;
		}
		
		// Nothing is typed until some press has set pendingChar.
		if(pendingChar=='\0'){
			repaint();
			return;
		}

		int textLength=this.inputText!=null?inputText.length():0; 
		if(textLength>0){

			// A header holding CJK text (first char at or above 0x4E00) is discarded and the English
			// dictionary reloaded, so typed letters begin a fresh query.
			if(this.inputText.charAt(0)>=0x4E00){
				this.inputText="";
				this.cursorX=LEFT_MARGIN;
				textLength=0;
				this.engine.loadDictionary(0);
				chineseMode=false;
			}
		}else if(this.chineseMode){
			this.engine.loadDictionary(0); 
			chineseMode=false;
		}

		//下面准备词的生成.
		StringBuffer buf=new StringBuffer();
		// Copies the characters of inputText up to the caret position. This is the text that the
		// new or replaced letter extends.
		int lineWidth=LEFT_MARGIN;
		for(int i=0;i<textLength&&lineWidth<this.cursorX;i++){ 
			lineWidth+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(this.inputText.charAt(i));
			buf.append(this.inputText.charAt(i)); 
		}
		// A new letter moves the caret by its width. If that would reach maxTextWidth, the move is
		// undone and canInput is cleared. A repeat press replaces the last character and shifts
		// the caret by the width difference from the letter it replaces: pendingChar on the first
		// repeat, lastChar afterwards.
		if(currentChar=='\0'){
			cursorX+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(pendingChar);
			firstPress=true;
			if(cursorX>=maxTextWidth){	
				cursorX-=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(pendingChar);
				canInput=false;
			}else{
				buf.append(pendingChar);
			}
		}else{	
			if(firstPress){
				cursorX+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(currentChar)-Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(pendingChar);
				lastChar=currentChar;
				firstPress=false;
			}else{
				cursorX+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(currentChar)-Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(lastChar);	
								lastChar=currentChar;
			}
			buf.setCharAt(buf.length()-1,currentChar);
		}
		this.inputText=buf.toString(); 
		this.searchEnglish(this.inputText);
		repaint();
		}catch(Exception e){ 
			System.out.println(e.toString());
		}

	}


	/**
	 * Empty text is set to null, which paint and the key handlers check for. Otherwise the last
	 * character is removed and setText recomputes the caret from what remains. The search is then
	 * rerun in the current mode.
	 */
	private void deleteLastChar(){
		if(this.inputText==null||this.inputText.length()==0){
			this.inputText=null;
			if(this.cursorX<maxTextWidth){
				canInput=true;
			}
			repaint();
			return;
		}

		int textLength=this.inputText.length();
		char lastChar=inputText.charAt(textLength-1); 
		cursorX-=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(lastChar); 
		if(inputText.length()==1){ 
			setText(null);
			if(cursorX<maxTextWidth){
				canInput=true;
			}
			repaint();
			return;
		}
		String wordlessLine=this.substring(this.inputText,this.inputText.length()-1); 
		setText(wordlessLine);
		if(cursorX<maxTextWidth){
			canInput=true;
		}
		if(!chineseMode)
			try {
				this.searchEnglish(this.inputText);
			} catch (IOException e) {
			}
		else
			try {
				this.searchChinese(this.inputText);
			} catch (IOException e) {
			}
		repaint();
	}
	

	/**
	 * Blank input leaves the list as it is and only repaints. Otherwise lookupChinese positions
	 * the engine and rows 0..maxPage are read with readChineseAt.
	 */
	private void searchChinese(String manyChars) throws IOException{
	
		this.selectedIndex=0;
		if(manyChars==null||manyChars.trim().length()==0){
			repaint();
			return;
		}
			engine.lookupChinese(manyChars);
		this.clearLines();
		this.pageNo=1;

		String word;
			for(int i=0;i<=maxPage;i++){
				word = engine.readChineseAt(i);
				this.addLine(word); 
			}
		this.refresh();

	}

	/**
	 * Blank input looks up a single space so the engine still has a position for fillLines.
	 */
	private void searchEnglish(String letters) throws IOException{

		this.selectedIndex=0;
		if(letters==null||letters.trim().length()==0){
		engine.lookup(" "); 
		}else{
			engine.lookup(letters.trim());
		}
		this.clearLines();
		this.pageNo=1;
		this.fillLines();
	}

	/**
	 * Splits on every occurrence of the separator, keeping empty pieces: "a\n\nb" gives
	 * {"a","","b"}, and a trailing separator adds a final "". The array is also kept in
	 * splitResult and replaced on each call.
	 */
	private String[] splitString(String strToSplit,String splitKey){
		
		int startIndex=0;
		int endIndex=0;
		while((endIndex=strToSplit.indexOf(splitKey,startIndex))!=-1)
		{
			String theSplit=strToSplit.substring(startIndex,endIndex);

			this.lineBuffer.addElement(theSplit);
			startIndex=endIndex+splitKey.length(); 

		}
		String theSplit=strToSplit.substring(startIndex);
		this.lineBuffer.addElement(theSplit);
		splitResult=new String[this.lineBuffer.size()];
		int i=0;
		for(i=0;i<this.lineBuffer.size();i++){
			splitResult[i]=(String)this.lineBuffer.elementAt(i);
		}
		this.lineBuffer.removeAllElements();
		return splitResult;
	}

	/**
	 * If extraText is non-empty it is drawn first, in brackets, as symbol icons starting at textX
	 * and y=30. Each character is matched to allowedCharCodes, characters with no match are
	 * skipped, and the row wraps near the right edge. The text rows are then pushed below the icon
	 * rows.
	 */
	private void drawPage(Graphics g,int startRowIndex) throws IOException{
		g.setColor(0x000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int lineCount=this.wrappedLines.length; 	
		if(lineCount==0)return;
		int y=30;
		int x=0;	

		boolean hasExtraInfo=false;
		if(engine.extraText.length()>0){ 
			hasExtraInfo=true;
			int startX=this.textX;
			String symbolString=engine.extraText;

			y=30;
			char ch;
			int symbolLen=0;
			symbolString="["+symbolString+"]";
			symbolLen=symbolString.length();
			try{		
			this.wrapRows=0;
				int symbolImagesLen=InputCanvas.symbolImages.length;
				x=startX;
				for(int i=0;i<symbolLen;i++){
					ch=symbolString.charAt(i);
					for(int j=0;j<symbolImagesLen;j++){

								if(ch==allowedCharCodes[j]){
									if(x>screenWidth-InputCanvas.symbolImages[j].getWidth()-4){
										x=startX;
										this.wrapRows++;
										y=y+this.iconHeight;
									}
									g.drawImage(InputCanvas.symbolImages[j],x,y,Graphics.TOP|Graphics.LEFT);
									x+=InputCanvas.symbolImages[j].getWidth();
									break;
								}
							}
				}

			}catch(Exception e){
				System.out.println(e.toString());
			}
		}

		  
		// Page size comes from the panel height minus the icon rows. With panelHeight 289 and no
		// icons, (289-2)/14 = 20 rows per English page. pageCount rounds up, so 25 lines at 10 per
		// page gives 3 pages.
		int visibles=0;
		if(hasExtraInfo){
			visibles=panelHeight-PAD-this.iconHeight*(this.wrapRows+1);
		}else{
			visibles=panelHeight-PAD;
		}
		if(chineseMode)
			this.linesPerPage=visibles/this.lineHeight;
		else
			this.linesPerPage=visibles/this.glyphSize;
		this.pageCount=lineCount/this.linesPerPage;

		if(this.pageCount*this.linesPerPage<lineCount){
			this.pageCount++;	
		}

		int countedLines=0; 
		int endRowIndex=lineCount;

		if(startRowIndex+this.linesPerPage<lineCount){
			endRowIndex=startRowIndex+this.linesPerPage;
		}
		// Draws rows startRowIndex to endRowIndex-1. Characters below 0x1000 are drawn with the
		// font, and others are drawn as cached glyph images, using the placeholder when the cache
		// returns null or throws.
		for(int i=startRowIndex;i<endRowIndex;i++){
					x=this.textX; 
					y=countedLines*glyphSize+30; 
					if(chineseMode){
						y=countedLines*lineHeight+30;
					}
					if(hasExtraInfo){
						y+=this.iconHeight*(this.wrapRows+1);
					}

					char[] ca=this.wrappedLines[i].toCharArray();
					for(int k=0;k<ca.length;k++){

						String key = Integer.toHexString(ca[k]);
						try {
							if(key.length()<4){
								g.drawChar(ca[k],x,y,Graphics.TOP|Graphics.LEFT);
								x+=font.charWidth(ca[k]);
							}else{
								Image ico=ChEnDictionary.imageCache.loadImage(key);
								if(ico==null)ico=Image.createImage("/2/notfind.png");
								g.drawImage(ico,x,y,Graphics.TOP|Graphics.LEFT);
								x+=this.glyphSize;
							}
						
						} catch (Exception e) {
							g.drawImage(Image.createImage("/2/notfind.png"),x,y,Graphics.TOP|Graphics.LEFT);
							x+=glyphSize;
						}

					}

				countedLines++;	

			
		} 


	}

	/**
	 * Keeps characters until the running width reaches maxTextWidth. The character that reaches it
	 * is kept. In Chinese each character counts 16, so a limit of 112 keeps 7 characters.
	 */
	private String fitText(String shownText){
		char[] chars=shownText.toCharArray();
		StringBuffer textBuf=new StringBuffer();
		int w=0;
		for(int i=0;i<chars.length;i++){
		if(!chineseMode)
			w+=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(chars[i]);
		else
			w+=16; //CJK中文字符宽度是16
			textBuf.append(chars[i]);
			if(w>=this.maxTextWidth){
				break;
			}
		}
		return textBuf.toString();
	}

	/**
	 * Empty input resets to English and shows this screen. A first character at or above 0x4E00
	 * takes the leading run within 0x4E00..0x9FA5 and searches dictionary 1; if the first
	 * character is above 0x9FA5 that run is empty, so searchChinese only repaints. Input starting
	 * with an ASCII letter takes the leading run of letters and searches dictionary 0. Anything
	 * else brings back currentWord in English.
	 */
	public final void handleInput(char[] chars){
		
		if(chars.length==0){ //empty str received.
		try{
			this.selectedIndex=0;
			this.engine.loadDictionary(0);
			chineseMode=false;
			this.setLayout(false);
			maxPage=(listHeight-lineHeight)/lineHeight;
			this.searchEnglish(inputText);
			ChEnDictionary.display.setCurrent(this);
		}catch(IOException ioe){

		}
		return;
		}
		
	if(chars[0]>=0x4E00){ 
		StringBuffer buf=new StringBuffer();
		int i=0;
			while(i<chars.length&&chars[i]>=0x4E00&&chars[i]<=0x9FA5){
				buf.append(chars[i]);
				i++;
			}
			
			try{
				this.setText(this.fitText(buf.toString().trim()));
				this.engine.loadDictionary(1);
				this.chineseMode=true;
				this.setLayout(true);
				this.searchChinese(buf.toString().trim());
				ChEnDictionary.display.setCurrent(this);
			}catch(IOException de){
				
			}

		
	}else if((chars[0]>='a'&&chars[0]<='z')||(chars[0]>='A'&&chars[0]<='Z')){ 
	
		StringBuffer buf=new StringBuffer();
		int i=0;
			while(i<chars.length&&((chars[i]>='a'&&chars[i]<='z')||(chars[i]>='A'&&chars[i]<='Z'))){
				buf.append(chars[i]);
				i++;
			}
			
		try{
			this.setText(this.fitText(buf.toString().trim()));
			this.engine.loadDictionary(0);
			this.chineseMode=false;
			this.setLayout(false);
			maxPage=(listHeight-lineHeight)/lineHeight;
			this.selectedIndex=0;
			this.searchEnglish(buf.toString().trim());
			ChEnDictionary.display.setCurrent(this);
		}catch(IOException de){
			
		}

		
	}else{
		this.setText(null);
		try {
			this.engine.loadDictionary(0);
			this.chineseMode=false;
			this.setLayout(false);
			this.setText(this.currentWord);
			this.searchEnglish(this.currentWord);

		} catch (IOException e) {
			
		}

		ChEnDictionary.display.setCurrent(this);
	}

}
/**
 * Creates the PinyinCanvas once, passing this canvas, and shows it.
 */
private void showPinyinInput(){
	if(this.pinyinScreen==null){
	this.pinyinScreen=new PinyinCanvas(this);			
	}
	ChEnDictionary.display.setCurrent(this.pinyinScreen);
}

	/**
	 * Rows shown in the list: maxPage+1 strings, indexed by selectedIndex.
	 */
	private Vector lines;	

	private int maxPage;	

	/**
	 * The explanation after wrapping, one entry per screen line.
	 */
	private String[] wrappedLines=null; 
	private int linesPerPage;	
	private int pageCount=1;
	/**
	 * One-based page of wrappedLines being shown, clamped to 1..pageCount by the LEFT/RIGHT
	 * handlers.
	 */
	private int pageNo=1;	
	private static final int LEFT_MARGIN=4;
	private static final int PAD=2;
	private static final int LIST_TEXT_WIDTH=72;
	private static final int EXPLAIN_TEXT_WIDTH=118;
	private static final int TEXTX=86;
	/**
	 * The width limit for header text. It is static, and the constructor rescales it in place.
	 */
	private static int maxTextWidth=112;
	private static int INPUTLINE_LEFTPAD=LEFT_MARGIN;
	/**
	 * Height of the title bar that the list and explanation panels sit below.
	 */
	private static final int TITLE_BAR_HEIGHT= 25;
	
	private Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width and row height in pixels of one CJK glyph image.
	 */
	private int glyphSize=14;
	private int lineHeight;

	private char pendingChar,currentChar,lastChar;	
	/**
	 * Index of the next letter in each key's keyLetters row.
	 */
	private int []pressCounts={0,0,0,0,0,0,0,0}; 

	private int[] keyCycleLengths={3,3,3,3,3,4,3,4};
	/**
	 * Time of each key's last press, compared with the 2-second multi-tap timeout.
	 */
	private long []lastPressTimes=new long[pressCounts.length];
	private ChEnDictionary app;
	private int wrapRows;
	/**
	 * Number of symbol images. It matches allowedCharCodes' length, since drawPage indexes both
	 * with the same j.
	 */
	private static final int SYMBOL_COUNT=45;

	private Command exitCommand = new Command("Exit",Command.BACK,1);
	private Command deleteCommand = new Command("Delete",Command.BACK,2);
	

	private static boolean chineseMode;


	private static Image [] symbolImages;
	private static final int MODE_FROM_ENGLISH=1;


	private int selectedIndex;

	private int enX=123;

	/**
	 * Returns the first min(newSize, length) characters of text.
	 */
	private String substring(String text,int newSize){

				int len=text.length();
				StringBuffer buf=new StringBuffer();
				for(int i=0;i<len&&i<newSize;i++){
					buf.append(text.charAt(i));
				}
		return buf.toString();
	}


	private boolean canInput;

	private static String inputText;


	private String []splitResult=null;
	


	private boolean firstPress;

	private static Dictionary engine;

	/**
	 * Nearest-neighbour scaling in two passes, columns then rows, stepping through the source in
	 * 16.16 fixed point. Doubling 104 pixels to 208 gives delta 32768, so each source column fills
	 * two output columns: columns 0 and 1 show source 0, columns 2 and 3 show source 1. Each pass
	 * clips to one output line and shifts the whole source so the chosen source line lands under
	 * the clip.
	 */
	private Image scaleImage(Image src, int width, int height){

		int sWidth=src.getWidth();
		int sHeight=src.getHeight();

		Image image1 = Image.createImage(width, sHeight);
		Graphics g = image1.getGraphics();
		int delta = (sWidth << 16)/width;
		int deltaWidth = delta/2;
		for(int i=0;i<width;i++){
			g.setClip(i, 0, 1, sHeight);
			g.drawImage(src, i-(deltaWidth>>16), 0, Graphics.LEFT|Graphics.TOP);
			deltaWidth += delta;
		}
	
		Image image2 = Image.createImage(width, height);
		g = image2.getGraphics();
		delta = (sHeight << 16)/height;
		deltaWidth = delta/2;
		for(int i=0;i<height;i++){
			g.setClip(0, i, width, 1);
			g.drawImage(image1, 0, i-(deltaWidth>>16), Graphics.LEFT|Graphics.TOP);
			deltaWidth += delta;
		}

		return image2;
	}
	/**
	 * Delete removes the last character only when there is text. Exit hands off to the
	 * MIDlet's exitApp.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if(command==this.deleteCommand){
			if(inputText!=null&&inputText.length()>0){
				this.deleteLastChar();
			}
		}
		else if(command==this.exitCommand){
		this.app.exitApp();
		}
	}

}
