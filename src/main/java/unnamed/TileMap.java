/*
 * Builds the scene's tile layers, per-cell pixel positions, map size and scenery sprites from an
 * XML map description. getTilePosition later reads the cells that load fills. Map type '1' makes
 * one plain grid per source layer. Any other type makes two staggered offset layers per source
 * layer so that a diamond grid can be drawn. Both types read a ';'-separated array of cells in
 * row-major order, where each cell is a ','-list of layer:tile pairs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public final class TileMap
{
	public int tileWidth;
	public int tileHeight;
	public int maxLayer;

	public Cell[][] tiles;
	public boolean isometric;

	private int halfSize;


	public final void load(String filename) throws GameException
	{
                XmlReader xml=new XmlReader(filename);
		int layer=0,layerCount=Integer.parseInt(xml.getAttribute("num"));

		char type=xml.getAttribute("t").charAt(0);

		int cols=Integer.parseInt(xml.getAttribute("cols"));
		int rows=Integer.parseInt(xml.getAttribute("rows"));
		tileWidth=Integer.parseInt(xml.getAttribute("tileW"));
		tileHeight=Integer.parseInt(xml.getAttribute("tileH"));
		maxLayer=Integer.parseInt(xml.getAttribute("maxLayer"));

		TileGrid tileLayer3;

		GameScreen scene=GameContext.getInstance().scene;

		// A type '1' map makes each source layer into one TileGrid of cols by rows tiles over its
		// image.
		if(type=='1')
		{
			TileGrid tileLayer;

			for(;layer<layerCount;layer++)
			{
				tileLayer=new TileGrid(cols,rows,ImageCache.getImage(xml.getAttribute("img")),tileWidth,tileHeight);
				scene.addLayer(tileLayer);
			}

			Vector line3;
			Vector line4;
			Vector line5;
			String element=(xml.getElement("array"));
			line3=TextUtil.split(element, ";");
			LayerManager layerManager=scene.layers;

			for(int x=0;x<cols;x++)
			{
				for(int y=0;y<rows;y++)
				{
					// Cells are stored row-major, so with cols=4 the cell x=1,y=2 is entry 9; an
					// empty entry leaves that cell unset.
					element=(String)line3.elementAt((y*cols)+x);
					element=element.trim();
					if(!element.equals(""))
					{
						line4=TextUtil.split(element, ",");
						for(int c=0;c<line4.size();c++)
						{
							line5=TextUtil.split((String)line4.elementAt(c), ":");
							// The number before ':' goes straight to getLayerAt, and the number
							// after it becomes the tile index.
							tileLayer3=(TileGrid)layerManager.getLayerAt(Integer.parseInt((String)line5.elementAt(0)));
							tileLayer3.setCell(x,y,Integer.parseInt((String)line5.elementAt(1)));
						}
					}
				}
			}
		}
		else
		{
			int mapsize2;
			// The larger side sets the layer size: cols=6, rows=4 gives 6, so halfSize is 3 and
			// isometric is true, while a size of 5 gives halfSize 2 and isometric false.
			if(cols>rows)
				mapsize2=cols;
			else
				mapsize2=rows;

			if((mapsize2)%2==0)
			{
				halfSize=(mapsize2)/2;
				isometric=true;
			}
			else
			{
				halfSize=(mapsize2-1)/2;
				isometric=false;
			}

			tiles=new Cell[cols][rows];

			int offsetX;
			int offsetY;
			String image;
			int layerNum;
			boolean back;
			OffsetTiledLayer tileLayer1;
			OffsetTiledLayer tileLayer2;

			for(;layer<layerCount;layer++)
			{
				image=xml.getAttribute("img");
				layerNum=Integer.parseInt(xml.getAttribute("l"));
				back=("1".equals(xml.getAttribute("isfloor")));

				// In isometric mode the first layer of each pair is one row short and sits half a
				// tile lower; the second is one column short and sits half a tile to the right.
				if(isometric)
				{
					offsetX=mapsize2;
					offsetY=mapsize2-1;
				}
				else
				{
					offsetX=mapsize2;
					offsetY=mapsize2;
				}
				tileLayer1=new OffsetTiledLayer(offsetX,offsetY,ImageCache.getImage(image),tileWidth,tileHeight,maxLayer-layerNum,back);
				{
					scene.addLayer(tileLayer1);
					if(isometric)
						((Layer)tileLayer1).move(0, tileHeight/2);
					else
						((Layer)tileLayer1).move(0, 0);

					if(isometric)
					{
						offsetX=mapsize2-1;
						offsetY=mapsize2;
					}
					else
					{
						// Without isometric mode the second layer is one tile smaller both ways
						// and is shifted half a tile right and down.
						offsetX=mapsize2-1;
						offsetY=mapsize2-1;
					}

					tileLayer2=new OffsetTiledLayer(offsetX,offsetY,ImageCache.getImage(image),tileWidth,tileHeight,maxLayer-layerNum,back);

					if(isometric)
						((Layer)tileLayer2).move(tileWidth/2,0);
					else
						((Layer)tileLayer2).move(tileWidth/2,tileHeight/2);
					scene.addLayer(tileLayer2);
				}
			}

			Vector line3;
			Vector line4;
			Vector line5;

			String element=(xml.getElement("array"));
			line3=TextUtil.split(element, ";");

			LayerManager layerManager=scene.layers;

			int tileX,tileY;
			OffsetTiledLayer tiledLayer;
			for(int x=0;x<cols;x++)
			{
				for(int y=0;y<rows;y++)
				{
					element=(String)line3.elementAt((y*cols)+x);
					element=element.trim();

					if(!element.equals(""))
					{
						line4=TextUtil.split(element, ",");

						for(int c=0;c<line4.size();c++)
						{
							line5=TextUtil.split((String)line4.elementAt(c), ":");
							// map the diamond grid cell onto one of the two staggered layers
							if((x+y)%2==0)
							{
								// Even x+y cells go to the first layer of the pair: with halfSize
								// 3 in isometric mode, x=2,y=0 lands on tile (1,1).
								tileX=(x+y)/2;
								if(isometric)
									tileY=((halfSize-1)-(x-y)/2);
								else
									tileY=(halfSize-(x-y)/2);
							}
							else
							{
								// Odd x+y cells go to the second layer, and the row expression
								// equals (y-x+1)/2+halfSize-1. Since y-x is odd, the divisor is
								// never zero. For x=3,y=0 and halfSize 3 it gives tile (1,1).
								tileX=(x+y-1)/2;
								tileY=(((y-x)*Math.abs(y-x+1)/(2*Math.abs(y-x)))+halfSize)-1;
							}

							// The source layer l and the parity of x+y pick one of the two layers
							// added for l, at index l*2 or l*2+1.
							tiledLayer=(OffsetTiledLayer)layerManager.getLayerAt(Integer.parseInt((String)line5.elementAt(0))*2+(x+y)%2);
							int curCellType=layerCount-tiledLayer.offset;
							// A new cell starts at type -2, so the first visible layer whose type
							// is at least -2 records its position.
							if(tiles[x][y]==null)
							{
								tiles[x][y]=new Cell(1);
								tiles[x][y].cellType=-2;
							}
							// Equal types replace the stored position, so the last qualifying pair
							// read wins. Hidden layers still receive the tile but never set the
							// position.
							if(tiledLayer.visible && curCellType>=tiles[x][y].cellType)
							{
								tiles[x][y].cellType=curCellType;
								// The position is the layer's origin plus the tile index times the
								// tile size, in pixels.
								tiles[x][y].coords[0]=((Layer)tiledLayer).getX()+tileX*tileWidth;
								tiles[x][y].coords[1]=((Layer)tiledLayer).getY()+tileY*tileHeight;
							}
							tiledLayer.setCell(tileX, tileY, Integer.parseInt((String)line5.elementAt(1)));
						}
					}
				}
			}
		}
		GameContext.getInstance().scene.mapWidth=((cols)*tileWidth);
		// The height adds 5 pixels per maxLayer and then 50 more: rows 4, tileH 16 and maxLayer 2
		// give 64+10+50=124.
		GameContext.getInstance().scene.mapHeight=(rows*tileHeight+maxLayer*5+50);
		int sprite,spriteCount=Integer.parseInt(xml.getAttribute("num"));
		if(spriteCount>0)
		{
			PlainSprite spr;
			scene.sceneSprites.sprites=new PlainSprite[spriteCount];
			scene.sceneSprites.positions=new int[spriteCount][2];
			int posIndex=0;

			for(sprite=0;sprite<spriteCount;sprite++)
			{
				String name=xml.getAttribute("name");
				String sPos=xml.getAttribute("pos");

				Vector line3=TextUtil.split(sPos, ";");
				// pos holds x,y pairs separated by ';', and each pair gets its own PlainSprite at the
				// next posIndex. The arrays grow when an entry holds more than one pair.
				if(posIndex+line3.size()+spriteCount-sprite-1>scene.sceneSprites.sprites.length)
				{
					// The new length keeps one slot for each remaining entry: with three entries
					// and two pairs in the first, it is 0+2+3-0-1=4. Only the first posIndex
					// slots, which are already filled, are copied.
					PlainSprite[] sprites=new PlainSprite[posIndex+line3.size()+spriteCount-sprite-1];
					int[][] positions=new int[sprites.length][];
					System.arraycopy(scene.sceneSprites.sprites,0,sprites,0,posIndex);
					System.arraycopy(scene.sceneSprites.positions,0,positions,0,posIndex);
					scene.sceneSprites.sprites=sprites;
					scene.sceneSprites.positions=positions;
				}
				for(int pos=0;pos<line3.size();pos++)
				{
					Vector line4=TextUtil.split((String)line3.elementAt(pos), ",");

					spr=new PlainSprite(ImageCache.getImage(name));
					scene.sceneSprites.sprites[posIndex]=spr;
					scene.sceneSprites.positions[posIndex]=new int[2];
					scene.sceneSprites.positions[posIndex][0]=Integer.parseInt((String)line4.elementAt(0));
					scene.sceneSprites.positions[posIndex][1]=Integer.parseInt((String)line4.elementAt(1));
					posIndex++;
				}
			}
		}
	}

	/**
	 * Returns {-1,-1} outside the grid and for cells without a tile. Only the non-'1' map type
	 * fills tiles, so a type-1 map always gives {-1,-1}.
	 */
	public final int[] getTilePosition(int x, int y)
	{
		int retPos[]=new int[2];
		// tiles[0].length is the row count because load allocates tiles as cols by rows.
		if(tiles!=null && x>=0 && y>=0 && x<=tiles.length-1 && y<=tiles[0].length-1 && tiles[x][y]!=null)
		{
			retPos[0]=tiles[x][y].coords[0];
			retPos[1]=tiles[x][y].coords[1];
		}
		else
		{
			retPos[0]=-1;
			retPos[1]=-1;
		}
		return retPos;
	}
}
