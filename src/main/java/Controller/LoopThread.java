package Controller;

class LoopThread extends Thread
{
    private final GameCanvas gameCanvas;

    LoopThread(GameCanvas gameCanvas)
    {
        this.gameCanvas = gameCanvas;
    }

    public void run()
    {
    	// Runs initLevel once on this thread; the thread ends when it returns.
    	gameCanvas.initLevel();
    }
}
